/*
 * Little-endian byte order; "little" is the key EndiannessFactory.create matches, and both option
 * IDs are overridden with fully qualified ones.
 */
package com.daltadex.base.info.hw.endianness;

public class LittleEndian
extends Endianness
{
	public String toString() {return "little";}
	
	public String getOptionID()          {return "com.daltadex.base.option.endianness.little";}
	public String getAssemblerOptionID() {return "com.daltadex.base.assembler.option.endianness.little";}
}
