package com.daltadex.base.info.hw.isa;

import com.daltadex.base.info.hw.cpu.CPU;

public abstract class ISA {

	/**
	 * The order matters: the base getDefaultCPU() takes element 0.
	 */
	public abstract CPU[] getCPUs();
	
	/**
	 * Returns just the first item from the list defined in getCPUs().
	 */
	public CPU getDefaultCPU() {
		CPU[] cpus = this.getCPUs();
		// A null or empty array gives null instead of throwing.
		if (cpus == null || cpus.length <= 0) return null;
		return cpus[0];
	}
	
	public String getLongName() {return this.toString();}
	public String getOptionID() {return this.toString();}
	
	public String getAssemblerOptionID() {return this.getOptionID();}
	
}
