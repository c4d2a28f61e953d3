/*
 * Lets callers list the memory regions an object maps, as MemoryConfig does.
 */
package com.daltadex.base.config.system;

import java.util.List;

public interface IMemoryMapped 
{
    public List <IMemoryRegion> getRegions();
}
