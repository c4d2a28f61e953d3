package com.daltadex.base.runtime.datamodel.profile;

/**
 * POJO, for an address range inclusive lower (from) and exclusive upper (to) bounds
 */
public class AddressRange {
    /**
     * Lower (inclusive) address bound, measured in words (instructions).
     */
    public long from;

    /**
     * Upper (exclusive) address bound, measured in words (instructions).
     */
    public long to;

    /**
     * Create a new AddressRange instance.
     *
     * @param from Lower (inclusive) address bound, measured in words (instructions).
     * @param to   Upper (exclusive) address bound, measured in words (instructions).
     */
    public AddressRange(long from, long to) {
        // Neither bound is checked, so from may exceed to. Such a range is empty for the address
        // loops in ExecutionProfile.
        this.from = from;
        this.to = to;
    }

    /**
     * Check, if this address range is contains another address range.
     *
     * @param other Another address range.
     * @return True, if this address range contains the other address range.
     */
    public boolean contains(AddressRange other) {
        // Both ends use inclusive comparisons because to is exclusive. [4,8) contains [4,8) and
        // [5,8), but not [5,9).
        if ((other.from >= this.from) && (other.to <= this.to))
            return true;
        else
            return false;
    }

    /**
     * Check, if this address range equals another address range.
     *
     * @param other Another address range.
     * @return True, if this address range is identical with the other address range.
     */
    public boolean equals(Object other) {
        // Subclasses are accepted by instanceof, so a subclass instance with the same bounds
        // compares equal.
        if (other == null) return false;
        if (!(other instanceof AddressRange)) return false;
        AddressRange cOther = (AddressRange) other;
        if ((from == cOther.from) && (to == cOther.to))
            return true;
        else
            return false;
    }

    /**
     * Calculates the hash code for this address range.
     *
     * @return Hash code for this address range.
     */
    public int hashCode() {
        // Equal ranges always hash the same, which keeps this consistent with equals. For example,
        // [16,20) hashes to 36. Ranges with the same bound sum, such as [10,26), collide with it.
        return (int)((from + to) % (1l << 32));
    }

    /**
     * Generates a new address range that covers this address range and the other address range.
     *
     * @param x Another address range.
     * @return A new address range that extends this address range and the other address range.
     */
    public AddressRange extend(AddressRange x) {
        // The result is a copy, so neither this range nor x is modified. [4,6) extended by [10,12)
        // gives [4,12), which also covers the gap 6..9.
        AddressRange result = new AddressRange(from, to);
        if (x.from < result.from) result.from = x.from;
        if (x.to > result.to) result.to = x.to;
        return result;
    }
}
