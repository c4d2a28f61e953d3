package com.daltadex.base.config.system;

import java.util.ArrayList;
import java.util.List;

/**
 * MemoryConfig represents the configuration of memory for the device. 
 * It maintains a collection of memory regions.
 */
public class MemoryConfig implements IMemoryMapped 
{
    /**
     * Regions are kept in insertion order. Duplicates and nulls are not rejected.
     */
    private final ArrayList <IMemoryRegion> regions = 
            new ArrayList <IMemoryRegion> ();

    /** Add a Memory Region that belongs to this Memory Space.
     * @param region The description of the physical or logical region */
    public void addRegion(IMemoryRegion region) {
        regions.add(region);
    }
    
    /* @see IMemoryMapped#getRegions() */
    @Override
    public List <IMemoryRegion> getRegions() {
        // Returns the live internal list, so changes made through it alter this configuration.
        return regions;
    }
}
