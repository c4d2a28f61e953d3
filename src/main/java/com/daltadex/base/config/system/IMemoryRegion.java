package com.daltadex.base.config.system;

import java.util.List;

/*
 * A memory region: a named, addressable area of the memory map with
 * an access width and access mode, holding a collection of locations.
 */

public interface IMemoryRegion 
{
    public String          getName       ();
    public String          getDescription();
    public long            getAddress    ();
    public long            getLength     ();
    public IAccessWidth    getWidth      ();
    public IAccessMode     getMode       ();
    
    /**
     * Locations contained within this region, and lookup of one location by name.
     */
    public List <IMemoryLocation> getLocations ();
    public IMemoryLocation        getLocation  (String name);
}
