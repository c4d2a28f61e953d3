package com.daltadex.base.config.system;

/*
 * This interface represents the access mode of memory locations.
 * Although normally memory locations are only readable or
 * writable, MMIO locations can have arbitrary properties.
 */

public interface IAccessMode 
{
    boolean canRead();
    void setCanRead(boolean val);
    boolean canWrite();
    void setCanWrite(boolean val);
    boolean canExecute();
    void setCanExecute(boolean val);
    
    /**
     * Describes whether reading has side effects and whether the location may be cached,
     * independent of the read, write and execute permissions.
     */
    boolean readHasSideEffects();
    void setReadHasSideEffects(boolean val);
    boolean isCacheable();
    void setIsCacheable(boolean val);
}
