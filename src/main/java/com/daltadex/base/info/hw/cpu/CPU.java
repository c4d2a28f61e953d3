/*
 * Processor base type: subclasses supply the instruction set, and the long name defaults to
 * toString.
 */
package com.daltadex.base.info.hw.cpu;

import com.daltadex.base.info.hw.isa.ISA;

public abstract class CPU {

	public CPU() {
	};

	public abstract ISA getISA();

	public String getLongName() {
		return toString();
	}
}
