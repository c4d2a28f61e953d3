/*
 * Describes the BA1 instruction set: its short and long names, its option IDs and the CPUs that
 * implement it. BA1 does not override getDefaultCPU(), so the inherited rule takes the first entry
 * of getCPUs(), which makes BA14 its default CPU.
 */
package com.daltadex.base.info.hw.isa;

import com.daltadex.base.info.hw.cpu.BA12;
import com.daltadex.base.info.hw.cpu.BA14;
import com.daltadex.base.info.hw.cpu.CPU;

public class BA1
extends ISA
{
	public CPU[] getCPUs() {
		CPU[] cpus = new CPU[2];
		cpus[0] = new BA14();
		cpus[1] = new BA12();
		return cpus;
	}
	
	public String toString() {return "BA1";}
	public String getLongName() {return "Beyond BA1 ISA";}
	
	public String getOptionID()          {return "com.daltadex.base.option.isa.ba1";}
	public String getAssemblerOptionID() {return "com.daltadex.base.assembler.option.isa.ba1";}
	
}
