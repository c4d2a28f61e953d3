/*
 * CPU whose short name is "BA21" and long name "Beyond BA21"; getISA returns a new BA2 object on
 * each call.
 */
package com.daltadex.base.info.hw.cpu;

import com.daltadex.base.info.hw.isa.BA2;
import com.daltadex.base.info.hw.isa.ISA;

public class BA21 extends CPU {

	public BA21() {
		super();
	}

	@Override
	public ISA getISA() {
		return new BA2();
	}

	@Override
	public String toString() {
		return "BA21";
	}

	@Override
	public String getLongName() {
		return "Beyond BA21";
	}
}
