package com.daltadex.base.config.system;

/*
 * A memory location: a named, addressable point inside a memory region,
 * with its own access width and access mode.
 */

public interface IMemoryLocation 
{
    public String          getName       ();
    public String          getDescription();
    public long            getAddress    ();
    /**
     * Unlike getAddress, this returns the absolute address rather than the address relative to the
     * parent region.
     */
    public long            getAbsoluteAddress();
    public IAccessWidth    getWidth      ();
    public IAccessMode     getMode       ();
    // Parent region that contains this location
    public IMemoryRegion   getRegion     ();
}
