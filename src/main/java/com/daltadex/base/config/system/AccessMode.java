/*
 * Holds the read, write, execute, read-side-effect and cacheable flags of a memory location, all
 * freely settable through the interface. A new instance allows read, write and execute, has no
 * read side effects and is cacheable. The copy constructor duplicates all five flags, while the
 * three-flag constructor keeps the last two at those defaults.
 */
package com.daltadex.base.config.system;

 /*
 * This class represents the access mode of memory locations.
 * Although normally memory locations are only readable or
 * writable, MMIO locations can have arbitrary properties.
 */

public class AccessMode implements IAccessMode 
{
    // Default is read, write and execute
    private boolean mCanRead = true; 
    private boolean mCanWrite = true;
    private boolean mCanExecute = true;
    /**
     * Defaults to false, so plain reads are assumed to leave the location unchanged.
     */
    private boolean mReadSideEffects = false;
    /**
     * Defaults to true; MMIO-style locations can clear it.
     */
    private boolean mCacheable = true;
    
    public AccessMode() {
    }
    
    /**
     * Copies every flag, so later setter calls on either object do not affect the other.
     */
    public AccessMode(AccessMode obj_to_copy)
    {
        mCanRead = obj_to_copy.mCanRead;
        mCanWrite = obj_to_copy.mCanWrite;
        mCanExecute = obj_to_copy.mCanExecute;
        mReadSideEffects = obj_to_copy.mReadSideEffects;
        mCacheable = obj_to_copy.mCacheable;
    }

    /**
     * Read side effects stay false and cacheability stays true, as in the field defaults.
     */
    public AccessMode(boolean canRead, boolean canWrite, boolean canExecute) {
        mCanRead = canRead;
        mCanWrite = canWrite;
        mCanExecute = canExecute;
    }
    
    public AccessMode(boolean canRead, boolean canWrite, 
                      boolean canExecute, boolean readHasSideEffects,
                      boolean isCacheable) {
        mCanRead = canRead;
        mCanWrite = canWrite;
        mCanExecute = canExecute;
        mReadSideEffects = readHasSideEffects;
        mCacheable = isCacheable;
    }

    @Override
    public boolean canRead() {
        return mCanRead;
    }

    @Override
    public boolean canWrite() {
        return mCanWrite;
    }

    @Override
    public boolean canExecute() {
        return mCanExecute;
    }

    @Override
    public boolean readHasSideEffects() {
        return mReadSideEffects;
    }

    @Override
    public boolean isCacheable() {
        return mCacheable;
    }

    @Override
    public void setCanRead(boolean val) {
        mCanRead = val;
    }

    @Override
    public void setCanWrite(boolean val) {
        mCanWrite = val;
    }

    @Override
    public void setCanExecute(boolean val) {
        mCanExecute = val;
    }

    @Override
    public void setReadHasSideEffects(boolean val) {
        mReadSideEffects = val;
    }

    @Override
    public void setIsCacheable(boolean val) {
        mCacheable = val;
    }
}
