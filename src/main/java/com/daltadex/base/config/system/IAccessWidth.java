package com.daltadex.base.config.system;

/*
 * Access Width interface. Used to represent the widths at which memory
 * elements can be accessed directly.
 */

public interface IAccessWidth 
{
    /** Get whether direct access of the given number of bytes is supported.
     * Only power of 2 sizes are meaningful. */
    public boolean isAccessible(int bytes);

    /** Get default access width in bytes */
    public int getDefaultWidth();
}
