/*
 * Embedded ELF toolchain that uses the "ba-elf-" command prefix, so its internal subdirectory is
 * "ba-elf".
 */
package com.daltadex.base.info.toolchain;

import com.daltadex.base.tool.tools.ToolID;

public class ElfToolchain
extends Toolchain
{
	public String getReadableName() {return "elf (embedded)";}
	
	public String toString()        {return "com.daltadex.toolchain.gnu.ba.elf.base";}
	public String getPrefix()       {return "ba-elf-";}
	
	/**
	 * Extends the base list of six tools with ADDR2LINE, BASIM and JP3, nine in all;
	 * isToolMandatory reads this list.
	 */
	public ToolID[] getMandatoryTools() {
		ToolID[] tools = new ToolID[9];
		tools[0] = ToolID.GCC;
		tools[1] = ToolID.GPP;
		tools[2] = ToolID.AS;
		tools[3] = ToolID.AR;
		tools[4] = ToolID.ADDR2LINE;
		tools[5] = ToolID.MAKE;
		tools[6] = ToolID.GDB;
		tools[7] = ToolID.BASIM;
		tools[8] = ToolID.JP3;
		return tools;
	}
}
