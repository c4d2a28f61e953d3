package com.daltadex.base.runtime.datamodel.profile;

import com.daltadex.base.runtime.utility.SourceLocation;

/**
 * Execution segment, that represents a single source line, with one address range.
 */
public class LineExecSegment extends SingleBlockExecutableSegment {
    /**
     * @param from Lower (inclusive) address bound, measured in words (instructions).
     * @param to   Upper (exclusive) address bound, measured in words (instructions).
     */
    public LineExecSegment(long from, long to) {
        super(from, to);
    }

    /**
     * Create a new segment object.
     *
     * @param from Lower address bound (inclusive).
     * @param to   Upper address bound (exclusive).
     * @param loc  Source code representation of this segment.
     */
    public LineExecSegment(long from, long to, SourceLocation loc) {
        super(from, to, loc);
    }

    /**
     * Get the segments name.
     *
     * @return The name of the segment (the C-file name followed by the line number).
     */
    public String getName() {
        StringBuffer name = new StringBuffer();
        SourceLocation loc = getSourceLocation();
        if (loc != null) {
            if (loc.getFile() != null)
                name.append(loc.getFile().getName());
            // A negative line number is omitted, so the output may be just the file name or an
            // empty string.
            if (loc.getLineNumber() >= 0)
                name.append(":" + Long.toString(loc.getLineNumber()));
        } else {
            // Without a source location, the hex start address is shown, for example "line@0x1f".
            name.append("line@0x" + Long.toHexString(getAddressRanges().iterator().next().from));
        }
        return name.toString();
    }
}
