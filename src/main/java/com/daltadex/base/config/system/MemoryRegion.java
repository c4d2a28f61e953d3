/*
 * Holds one memory region of a system configuration: its name, description, start address, length,
 * access width, access mode and named memory locations. Setters fill the scalar fields one at a
 * time, while locations are added through the list that getLocations returns, which getLocation
 * then searches. Name and description start as empty strings rather than null.
 */
package com.daltadex.base.config.system;

import java.util.ArrayList;
import java.util.List;

/**
 * A memory region of the system configuration, filled in by SystemConfigSaxHandler.
 */
public class MemoryRegion implements IMemoryRegion
{
    private String name = "";
    private String description = "";
    private long address;
    private long length;
    private IAccessWidth width;
    private IAccessMode mode;
    /**
     * Created once and never replaced; getLocations hands out this list itself, so locations a
     * caller adds to it become the region's locations.
     */
    private final List <IMemoryLocation> locations = new ArrayList <IMemoryLocation> ();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public long getAddress() {
        return address;
    }

    public void setAddress(long address) {
        this.address = address;
    }

    @Override
    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    @Override
    public IAccessWidth getWidth() {
        return width;
    }

    public void setWidth(IAccessWidth width) {
        this.width = width;
    }

    @Override
    public IAccessMode getMode() {
        return mode;
    }

    public void setMode(IAccessMode mode) {
        this.mode = mode;
    }

    @Override
    public List <IMemoryLocation> getLocations() {
        return locations;
    }

    /**
     * @return the location with the given name, or null.
     */
    @Override
    public IMemoryLocation getLocation(String name) {
        // Linear scan in insertion order: with duplicate names the first location added wins, and
        // no match falls through to null.
        for (IMemoryLocation l : locations) {
            if (l.getName().equals(name))
                return l;
        }
        return null;
    }
}
