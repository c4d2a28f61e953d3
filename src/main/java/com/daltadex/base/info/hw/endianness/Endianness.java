/*
 * Base for byte-order kinds: the long name and option ID default to toString(), and the assembler
 * option ID defaults to getOptionID().
 */
package com.daltadex.base.info.hw.endianness;

public abstract class Endianness {
    
    public String getLongName() {return this.toString();}
    public String getOptionID() {return this.toString();}
    
    public String getAssemblerOptionID() {return this.getOptionID();}
    

}
