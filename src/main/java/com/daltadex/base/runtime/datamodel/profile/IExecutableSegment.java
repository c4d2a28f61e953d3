package com.daltadex.base.runtime.datamodel.profile;

import com.daltadex.base.runtime.utility.SourceLocation;

import java.util.Collection;

/**
 * Abstract base interface for execution segments.
 */
public interface IExecutableSegment {
    /**
     * Get the segments name.
     *
     * @return The name of the segment.
     */
    String getName();

    /**
     * Check, if this segment contains another segment.
     *
     * @param other Another segment.
     * @return True, if this segment contains the other segment.
     */
    boolean contains(IExecutableSegment other);

    /**
     * Get the segments address ranges.
     *
     * @return A collection of the segments address ranges.
     */
    Collection<AddressRange> getAddressRanges();

    /**
     * Get the source code representation of the segment.
     *
     * @return The segments source of source location representing the segment.
     */
    SourceLocation getSourceLocation();
}
