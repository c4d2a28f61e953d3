/*
 * CPU whose short name is "BA22" and long name "Beyond BA22"; getISA returns a new BA2 object on
 * each call.
 */
package com.daltadex.base.info.hw.cpu;

import com.daltadex.base.info.hw.isa.BA2;
import com.daltadex.base.info.hw.isa.ISA;

public class BA22 extends CPU {

	public BA22() {
		super();
	}

	@Override
	public ISA getISA() {
		return new BA2();
	}

	@Override
	public String toString() {
		return "BA22";
	}

	@Override
	public String getLongName() {
		return "Beyond BA22";
	}
}
