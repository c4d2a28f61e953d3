package com.daltadex.base.runtime.datamodel.profile;

import com.daltadex.base.runtime.utility.SourceLocation;

/**
 * Execution segment, that represents a single C-function, with one address range.
 */
public class FunctionExecSegment extends SingleBlockExecutableSegment {
    /**
     * @param from Lower (inclusive) address bound, measured in words (instructions).
     * @param to   Upper (exclusive) address bound, measured in words (instructions).
     */
    public FunctionExecSegment(long from, long to) {
        super(from,to);
    }

    /**
     * Create a new segment object.
     *
     * @param from Lower address bound (inclusive).
     * @param to   Upper address bound (exclusive).
     * @param loc  Source code representation of this segment.
     */
    public FunctionExecSegment(long from, long to, SourceLocation loc) {
        super(from, to, loc);
    }

    /**
     * Get the segments name.
     *
     * @return The name of the segment (i.e. the name of the function that it represents).
     */
    public String getName() {
        StringBuffer name = new StringBuffer();
        SourceLocation loc = getSourceLocation();
        if (loc != null) {
            // An empty or null function name prints as "noname".
            if (loc.getFunctionName() != null && !loc.getFunctionName().isEmpty())
                name.append(loc.getFunctionName());
            else
                name.append("noname");
            name.append(" (@");
            // The file and line parts are each optional. With neither present, the output is, for
            // example, "main (@)".
            if (loc.getFile() != null)
                name.append(loc.getFile().getName());
            if (loc.getLineNumber() >= 0)
                name.append(":" + Long.toString(loc.getLineNumber()));
            name.append(")");
        } else {
            // Without a source location, the hex start address is shown, for example "line@0x1f".
            // The "line" prefix is also used for function segments.
            name.append("line@0x" + Long.toHexString(getAddressRanges().iterator().next().from));
        }
        return name.toString();
    }
}
