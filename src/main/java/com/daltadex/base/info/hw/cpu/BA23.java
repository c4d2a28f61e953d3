/*
 * CPU whose short name is "BA23" and long name "Beyond BA23"; getISA returns a new BA2 object on
 * each call.
 */
package com.daltadex.base.info.hw.cpu;

import com.daltadex.base.info.hw.isa.BA2;
import com.daltadex.base.info.hw.isa.ISA;

public class BA23 extends CPU {

	public BA23() {
		super();
	}

	@Override
	public ISA getISA() {
		return new BA2();
	}

	@Override
	public String toString() {
		return "BA23";
	}

	@Override
	public String getLongName() {
		return "Beyond BA23";
	}
}
