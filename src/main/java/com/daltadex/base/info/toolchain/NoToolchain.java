/*
 * Internal toolchain with the prefix "ba-none-" and no mandatory tools.
 */
package com.daltadex.base.info.toolchain;

import com.daltadex.base.tool.tools.ToolID;

public class NoToolchain
extends Toolchain
{
	public String getReadableName() {return "none (internal)";}
	
	public String toString()  {return "com.daltadex.toolchain.gnu.ba.none.base";}
	public String getPrefix() {return "ba-none-";}
	
	/**
	 * An empty array makes isToolMandatory return false for every tool.
	 */
	public ToolID[] getMandatoryTools() {
		return new ToolID[0];
	}
}
