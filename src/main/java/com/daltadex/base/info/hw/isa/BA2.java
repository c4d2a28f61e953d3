/*
 * Describes the BA2 instruction set: its short and long names, its option IDs and the CPUs that
 * implement it.
 */
package com.daltadex.base.info.hw.isa;

import com.daltadex.base.info.hw.cpu.BA22;
import com.daltadex.base.info.hw.cpu.BA23;
import com.daltadex.base.info.hw.cpu.CPU;

public class BA2
extends ISA
{
	public CPU[] getCPUs() {
		CPU[] cpus = new CPU[2];
		cpus[0] = new BA23();
		cpus[1] = new BA22();
		return cpus;
	}
	
	public String toString() {return "BA2";}
	public String getLongName() {return "Beyond BA2 ISA";}
	
	/**
	 * Overridden so the default is BA22, the second entry of getCPUs(), rather than BA23, which
	 * the inherited first-entry rule would pick.
	 */
	public CPU getDefaultCPU() {return new BA22();}
	
	public String getOptionID()          {return "com.daltadex.base.option.isa.ba2";}
	public String getAssemblerOptionID() {return "com.daltadex.base.assembler.option.isa.ba2";}
	
}
