/*
 * Linux glibc toolchain; it keeps the base six mandatory tools and uses the "ba-linux-" prefix.
 */
package com.daltadex.base.info.toolchain;

public class LinuxGlibcToolchain
extends Toolchain
{
	public String getReadableName() {return "Linux (glibc)";}
	
	public String toString()   {return "com.daltadex.toolchain.gnu.ba.linux.glibc";}
	public String getPrefix()  {return "ba-linux-";}
	
}
