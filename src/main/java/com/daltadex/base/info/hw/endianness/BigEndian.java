/*
 * Big-endian byte order, with fully qualified option IDs in place of the inherited short-name
 * defaults.
 */
package com.daltadex.base.info.hw.endianness;

public class BigEndian
extends Endianness
{
	public String toString() {return "big";}
	
	public String getOptionID()          {return "com.daltadex.base.option.endianness.big";}
	public String getAssemblerOptionID() {return "com.daltadex.base.assembler.option.endianness.big";}
}
