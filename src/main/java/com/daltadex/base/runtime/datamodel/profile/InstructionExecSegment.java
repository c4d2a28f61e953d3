package com.daltadex.base.runtime.datamodel.profile;

/**
 * Execution segment, that represents a single instruction, with one address range.
 */
public class InstructionExecSegment extends SingleBlockExecutableSegment {
    /**
     * Create a new segment object.
     *
     * @param address Address of the instruction. This constructor assumes the instruction word length to be 1 word.
     */
    public InstructionExecSegment(long address) {
        // A size of 1 yields the range [address, address+1), the same span gatherRawData uses per
        // raw entry.
        this(address, 1);
    }

    /**
     * Create a new segment object.
     *
     * @param address     Address of the instruction.
     * @param instructionSize Number of words used by the instruction. Must be  &gt; 0.
     */
    public InstructionExecSegment(long address, long instructionSize) {
        // No size check is made. A size of 0 or less gives an empty range.
        super(address,  address + instructionSize);
    }

    /**
     * Get the segments name (actually the hex address of the instruction).
     *
     * @return The segments name, as '@0x[hex address]'.
     */
    public String getName() {
        // Uses the inclusive lower bound, for example address 31 gives "@0x1f".
        return "@0x" + Long.toHexString(getAddressRanges().iterator().next().from);
    }
}
