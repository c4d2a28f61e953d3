/*
 * Maps each ToolID to the Tool subclass that reads its version. GCC and GPP share GccTool, and the
 * three binutils ids share BinutilsTool, each keeping its own id. The terminal and driver tools
 * get a plain Tool, which reports only file health and runs no version launch.
 */
package com.daltadex.base.tool.tools;

public class ToolFactory {
	public static Tool create(ToolID toolId) {
		
		switch(toolId) {
			
			case GCC:           return new GccTool(ToolID.GCC);
			case GPP:           return new GccTool(ToolID.GPP);
			case AS:            return new BinutilsTool(ToolID.AS);
			case AR:            return new BinutilsTool(ToolID.AR);
			case ADDR2LINE:     return new BinutilsTool(ToolID.ADDR2LINE);
			case GDB:           return new GDBTool();
			case MAKE:          return new GNUMakeTool();
			case BASIM:         return new BasimTool();
			case JP3:           return new Jp3Tool();
			case PUTTY:         return new Tool(ToolID.PUTTY);
			case PLINK:         return new Tool(ToolID.PLINK);
			case LIBUSBWIN32:   return new Tool(ToolID.LIBUSBWIN32);
			case ZADIG_USB:     return new Tool(ToolID.ZADIG_USB);
	
			// Reached only for an id that has no case here.
			default:            throw new IllegalArgumentException("Unexpected tool id.");
		}	
	}
}
