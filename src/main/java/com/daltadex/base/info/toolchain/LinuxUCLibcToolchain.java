/*
 * Linux uClibc toolchain; it has the same "ba-linux-" prefix as the glibc one, so only its ID and
 * name differ.
 */
package com.daltadex.base.info.toolchain;

public class LinuxUCLibcToolchain
extends Toolchain
{
	public String getReadableName() {return "Linux (uClibc)";}
	
	public String toString()   {return "com.daltadex.toolchain.gnu.ba.linux.uclibc";}
	public String getPrefix()  {return "ba-linux-";}
	
}
