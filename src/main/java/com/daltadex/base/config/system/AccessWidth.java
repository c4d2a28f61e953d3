package com.daltadex.base.config.system;

/*
 * This class represents a simple bitmask that can be used to work with the
 * widths supported in the CPU data bus. For example, if the CPU bus supports
 * widths of 8 and 32 bits, then the bitmask would be 0b0101.
 */

public class AccessWidth implements IAccessWidth
{    
    /**
     * Each constant is both a byte count and a single mask bit. For example, 4 bytes maps to bit
     * 2, value 4.
     */
    public static final int WIDTH_8B  = 1;
    public static final int WIDTH_16B = 2;
    public static final int WIDTH_32B = 4;
    public static final int WIDTH_64B = 8;
    
    private final int widthsSupported;
    
    /**
     * Valid masks are 1 to 15, which means at least one width supported. This is checked only when
     * assertions are enabled.
     */
    public AccessWidth(int supportedWidthsMask)
    {
        assert(supportedWidthsMask > 0);
        assert(supportedWidthsMask <= 0xF);
        widthsSupported = supportedWidthsMask;
    }
    
    public AccessWidth(AccessWidth obj_to_copy)
    {
        widthsSupported = obj_to_copy.widthsSupported;
    }

    @Override
    /**
     * Get whether the provided bytes length can be accessed directly
     * @param bytes An integer in number of bytes, say, 4 or 8
     * @return true if accessible, false if not
     */
    public boolean isAccessible(int bytes) {
        // Only the exact byte counts 1, 2, 4 and 8 are accepted. A count such as 3 would otherwise
        // overlap two mask bits.
        if ((bytes != WIDTH_8B)
         && (bytes != WIDTH_16B) 
         && (bytes != WIDTH_32B) 
         && (bytes != WIDTH_64B))
        {
            return false;
        }
        
        if ((widthsSupported & bytes) != 0)
            return true;
        else
            return false;
    }

    @Override
    public int getDefaultWidth() {
        // Picks the widest supported width. For example, mask 0b0101 gives 4. Returns 0 only for a
        // mask outside the asserted range.
        if (isAccessible(WIDTH_64B)) {return WIDTH_64B;}
        if (isAccessible(WIDTH_32B)) {return WIDTH_32B;}
        if (isAccessible(WIDTH_16B)) {return WIDTH_16B;}
        if (isAccessible(WIDTH_8B )) {return WIDTH_8B ;}
        return 0;
    }

}
