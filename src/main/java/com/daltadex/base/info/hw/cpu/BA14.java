/*
 * CPU whose short name is "BA14" and long name "Beyond BA14"; getISA returns a new BA1 object on
 * each call.
 */
package com.daltadex.base.info.hw.cpu;

import com.daltadex.base.info.hw.isa.BA1;
import com.daltadex.base.info.hw.isa.ISA;

public class BA14 extends CPU {

	public BA14() {
		super();
	}

	@Override
	public ISA getISA() {
		return new BA1();
	}

	@Override
	public String toString() {
		return "BA14";
	}

	@Override
	public String getLongName() {
		return "Beyond BA14";
	}
}
