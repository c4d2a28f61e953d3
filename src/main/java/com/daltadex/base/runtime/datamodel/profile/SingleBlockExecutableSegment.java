package com.daltadex.base.runtime.datamodel.profile;

import com.daltadex.base.runtime.utility.SourceLocation;

import java.util.Arrays;
import java.util.Collection;

/**
 * Abstract base class for all single block program segments (i.e. functions, lines and instruction segments).
 */
public abstract class SingleBlockExecutableSegment implements IExecutableSegment {

    // Address range - in one block (exactly 1 element).
    private final AddressRange[] range;

    // source code representation of this segment.
    private SourceLocation sourceLocation;

    /**
     * Create a new segment object.
     *
     * @param from Lower (inclusive) address bound, measured in words (instructions).
     * @param to   Upper (exclusive) address bound, measured in words (instructions).
     */
    public SingleBlockExecutableSegment(long from, long to) {
        this(from,to, null);
    }

    /**
     * Create a new segment object.
     *
     * @param from Lower address bound (inclusive).
     * @param to   Upper address bound (exclusive).
     * @param loc  Source code representation of this segment.
     */
    public SingleBlockExecutableSegment(long from, long to, SourceLocation loc) {
        // Always exactly one element. equals and hashCode read only index 0.
        range = new AddressRange[]{new AddressRange(from, to)};
        sourceLocation = loc;
    }

    /**
     * Get the segment name.
     *
     * @return Segment name.
     */
    public abstract String getName();

    /**
     * Test, if this segment contains another segment.
     *
     * @param other Another segment.
     * @return True, if this segment contains the other segment.
     */
    public boolean contains(IExecutableSegment other) {
        // For each of the other segment's ranges, the inner loop counts at most one match, so
        // containments never exceeds that range count.
        int containments = 0;
        for (AddressRange otherRange : other.getAddressRanges())
            for (AddressRange thisRange : getAddressRanges())
                if (thisRange.contains(otherRange)) {
                    containments++;
                    break;
                }
        // Uses <= rather than ==, so another segment with no ranges counts as contained.
        if (other.getAddressRanges().size() <= containments)
            return true;
        else
            return false;
    }

    /**
     * Gets the segments address ranges.
     *
     * @return The address range of the segment (in a collection that has this address range as its single element).
     */
    public Collection<AddressRange> getAddressRanges() {
        // A fixed-size view over the internal array. Calling set on it changes this segment's
        // range, and add or remove throws.
        return Arrays.asList(range);
    }

    /**
     * Gets the source code representation of this segment.
     *
     * @return The segments source of source location.
     */
    public SourceLocation getSourceLocation() {
        return sourceLocation;
    }

    /**
     * Update the segments source code representation.
     *
     * @param loc New source location representation of the segment.
     */
    public void setSourceLocation(SourceLocation loc) {
        sourceLocation = loc;
    }

    /**
     * Test, if this segment object is identical with another object.
     *
     * @param other Another object.
     * @return True, if both objects represent the same address range.
     */
    public boolean equals(Object other) {
        if (other == null) return false;
        // Exact class match, so a LineExecSegment and a FunctionExecSegment with the same range
        // are never equal.
        if (!this.getClass().equals(other.getClass())) return false;
        // The source location is ignored, so two segments of one class with the same range are
        // equal even when their locations differ.
        return range[0].equals(((SingleBlockExecutableSegment) other).range[0]);
    }

    /**
     * Generates the hash code for this segment object.
     *
     * @return Hash code for this segment.
     */
    public int hashCode() {
        // This follows the range-only equality above, so equal segments hash alike.
        return range[0].hashCode();
    }
}
