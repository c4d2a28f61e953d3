/*
 * Identifies each supported tool. Every constant stores an index equal to its declaration
 * position, 0 through 12, and getCount returns 13.
 */
package com.daltadex.base.tool.tools;

public enum ToolID{			
	GCC(0), 
	GPP(1), 
	AS(2), 
	AR(3),
	ADDR2LINE(4),
	GDB(5), 
	MAKE(6), 
	BASIM(7),
	JP3(8),
	PUTTY(9),
	PLINK(10),
	LIBUSBWIN32(11),
	ZADIG_USB(12),
	;

	public int index;
	
	ToolID(int index) {
		this.index = index;
	}
	public static int getCount() {
		return ToolID.values().length;
	}
	public int getIndex() {
		return index;
	}
}
