package com.daltadex.base.runtime.datamodel.profile;

import com.daltadex.base.runtime.datamodel.IBaData;
import com.daltadex.base.runtime.datamodel.TraceProfileData;
import com.daltadex.base.runtime.utility.RuntimeAddressResolver;
import com.daltadex.base.runtime.utility.SourceLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the execution profile information.
 */
public class ExecutionProfile implements IBaData {
    /**
     * Mode of the execution profile view.
     */
    public static enum ProfileMode {
        INSTRUCTION,
        LINE,
        FUNCTION
    }

    /**
     * Display order (ascending/descending).
     */
    public static enum Order {
        ASCENDING,
        DESCENDING
    }

    /**
     * A basic execution profile entry.
     */
    private class ExecutionProfileEntry {
        /**
         * Resolved by the RuntimeAddressResolver at construction. The line and function views call
         * getLineSignature and getFunctionSignature on it without a null check.
         */
        private SourceLocation location;

        public long address;

        /**
         * This object is shared with nothing at first, but gatherRawData reads it directly.
         * Mutating it would alter the raw profile.
         */
        ProfileValue profile;

        public ExecutionProfileEntry(SourceLocation location, long address, double time, long hits) {
            setLocation(location);
            this.address = address;
            // ProfileValue takes hits first and time second, the reverse of this constructor's
            // parameter order.
            profile = new ProfileValue(hits,time);
            return;
        }

        public long getHits() { return profile.getHits(); }

        public double getTime() {
            return profile.getTime();
        }

        public SourceLocation getLocation() {
            return location;
        }

        public void setLocation(SourceLocation location) {
            this.location = location;
        }
    }

    /**
     * A helper class for constructing higher level profiles. Used only internally.
     */
    private class HelperProfileEntry {
        /**
         * All three fields start as null and are filled lazily by gatherRawData on the first raw
         * entry for a signature.
         */
        public AddressRange addressRange;
        public ProfileValue profileValue;
        public SourceLocation sourceLocation;

        public HelperProfileEntry() {
            this(null, null, null);
        }

        public HelperProfileEntry(AddressRange rng,  ProfileValue prf, SourceLocation loc) {
            addressRange = rng;
            profileValue = prf;
            sourceLocation = loc;
        }
    }

    // Raw execution profile.
    HashMap<Long, ExecutionProfileEntry > rawProfile = new HashMap<Long, ExecutionProfileEntry >();

    // if true, this profile is final, else more profiling data can be expected.
    private boolean isFinal;

    // saved view
    private List<SegmentProfile> view = null;
    private ProfileMode viewMode;
    private Order viewOrder;

    /**
     * Creates a new execution profile object.
     *
     * @param traceProfile Raw execution trace profile data (gathered profile data).
     * @param resolver     Project specific address to source location resolver.
     */
    public ExecutionProfile(TraceProfileData traceProfile, RuntimeAddressResolver resolver) {
        // The raw profile must be built before setFinal. The state is taken from the same
        // traceProfile.
        generateRawProfile(traceProfile, resolver);
        setFinal(traceProfile.isFinal());
    }

    /**
     * Build the basic (raw) execution profile.
     *
     * @param traceProfile Raw execution trace profile data (gathered profile data).
     * @param resolver     Project specific address to source location resolver.
     */
    private void generateRawProfile(TraceProfileData traceProfile, RuntimeAddressResolver resolver) {
        // Two passes over the entries. All addresses are announced to the resolver before any
        // resolve call, so the resolver can prepare for the full address set.
        List<TraceProfileData.ProfilePoint> tpEntries = traceProfile.getEntries();

        // first give resolver a hint about the addresses to be resolved.
        for (TraceProfileData.ProfilePoint tpPoint : tpEntries)
            resolver.addAddress(tpPoint.getAddress());

        // now actually build the raw profile data.
        for (TraceProfileData.ProfilePoint tpPoint : tpEntries) {
            SourceLocation loc = resolver.resolve(tpPoint.getAddress());
            // Keyed by address, so a repeated address in the trace keeps only the last point's
            // cycle and hit counts. The cycle count is stored as the time value.
            rawProfile.put(tpPoint.getAddress(), new ExecutionProfileEntry(loc, tpPoint.getAddress(), tpPoint.getCycleCount(), tpPoint.getHitCount()));
        }
        return;
    }

    /**
     * Get timing of a segment.
     *
     * @param segment Execution segment.
     * @return Profile value of the execution segment.
     */
    public ProfileValue getTiming(IExecutableSegment segment) {
        // Hits are taken from the first address, in range and ascending order, that has a raw
        // entry and a non-zero hit count. Later entries add only their time. Time sums over every
        // covered address that has an entry.
        long hits = 0;
        double time = 0.0;
        ExecutionProfileEntry aEntry;
        for (AddressRange range : segment.getAddressRanges()) {
            // Walks every word in [from, to) one by one, so cost grows with range length, not with
            // the number of profiled addresses.
            for (long address = range.from; address < range.to; address++) {
                aEntry = rawProfile.get(address);
                if (aEntry != null) {
                    if (hits == 0) hits += aEntry.getHits();
                    time += aEntry.getTime();
                }
            }
        }
        return new ProfileValue(hits, time);
    }

    /**
     * Generates an instruction level profile view.
     *
     * @return Instruction level profile view (List of SegmentProfile).
     */
    public List<SegmentProfile> getInstructionProfile() {
        List<SegmentProfile> result = new ArrayList<SegmentProfile>();
        // The order follows HashMap iteration and is arbitrary. selectView sorts the list
        // afterwards.
        for (Map.Entry<Long, ExecutionProfileEntry> rawEntry : rawProfile.entrySet()) {
            InstructionExecSegment seg = new InstructionExecSegment(rawEntry.getKey());
            seg.setSourceLocation(rawEntry.getValue().getLocation());
            // A fresh ProfileValue is created per entry, so changes to the view do not reach the
            // raw profile.
            result.add(new SegmentProfile(seg, new ProfileValue(rawEntry.getValue().getHits(),rawEntry.getValue().getTime())));
        }
        return result;
    }

    /**
     * Generates a line level profile view.
     *
     * @return Line level profile view (List of SegmentProfile).
     */
    public List<SegmentProfile> getLineProfile() {
        HashMap<String, HelperProfileEntry> tmpMap = new HashMap<String, HelperProfileEntry>();
        String lineSig;
        for (Map.Entry<Long, ExecutionProfileEntry> rawEntry : rawProfile.entrySet()) {
            // Entries sharing a line signature merge into one segment, even if their addresses are
            // not contiguous.
            lineSig = rawEntry.getValue().getLocation().getLineSignature();
            gatherRawData(tmpMap, rawEntry, lineSig);
        }

        List<SegmentProfile> result = new ArrayList<SegmentProfile>();
        for (String sig : tmpMap.keySet()) {
            HelperProfileEntry pe = tmpMap.get(sig);
            // The range spans the lowest to the highest address of the merged entries plus one,
            // including any unprofiled gaps between them.
            final LineExecSegment seg = new LineExecSegment(pe.addressRange.from, pe.addressRange.to, pe.sourceLocation);
            result.add(new SegmentProfile(seg, pe.profileValue));
        }
        return result;
    }

    /**
     * Merges one raw entry into the helper entry for its signature. The helper is created on first
     * use.
     */
    private void gatherRawData(HashMap<String, HelperProfileEntry> tmpMap, Map.Entry<Long, ExecutionProfileEntry> rawEntry, String signature) {
        HelperProfileEntry pe = tmpMap.get(signature);
        if (pe == null)
            tmpMap.put(signature, pe = new HelperProfileEntry());

        // A one-word range [address, address+1) is used, matching the instruction view's default
        // size.
        AddressRange extLineRange = new AddressRange(rawEntry.getValue().address, rawEntry.getValue().address + 1);
        if (pe.addressRange == null)
            pe.addressRange = extLineRange;
        else
            pe.addressRange = pe.addressRange.extend(extLineRange);

        ProfileValue extLinePfView = rawEntry.getValue().profile;
        if (pe.profileValue == null)
            // copy, so that later hit updates do not alter the raw profile entry
            pe.profileValue = new ProfileValue(extLinePfView.getHits(), extLinePfView.getTime());
        else {
            // The range has already been extended above, so from is now the minimum. This is true
            // only when this entry holds the lowest address so far, and the group then takes that
            // entry's hits. Times always accumulate.
            if (rawEntry.getValue().address <= pe.addressRange.from)
                pe.profileValue.setHits(rawEntry.getValue().getHits());
            // addTimes returns a new object that keeps the current hits, so the setHits result
            // above carries over.
            pe.profileValue = pe.profileValue.addTimes(extLinePfView);
        }

        SourceLocation extLineLocation = rawEntry.getValue().getLocation();
        // The && binds tighter than ||. The location is replaced when none is known yet, when the
        // known one has no file, or when the new one is in the same file with a smaller line
        // number. The lowest line number per file therefore wins.
        if (pe.sourceLocation == null || pe.sourceLocation.getFile() == null ||
                    (pe.sourceLocation.getFile().equals(extLineLocation.getFile())) &&
                            (pe.sourceLocation.getLineNumber() > extLineLocation.getLineNumber()))
            pe.sourceLocation = extLineLocation;
    }

    /**
     * Generates a function level profile view.
     *
     * @return Function level profile view (List of SegmentProfile).
     */
    public List<SegmentProfile> getFunctionProfile() {
        HashMap<String, HelperProfileEntry> tmpMap = new HashMap<String, HelperProfileEntry>();
        String fnSig;
        for (Map.Entry<Long, ExecutionProfileEntry> rawEntry : rawProfile.entrySet()) {
            fnSig = rawEntry.getValue().getLocation().getFunctionSignature();
            gatherRawData(tmpMap, rawEntry, fnSig);
        }

        List<SegmentProfile> result = new ArrayList<SegmentProfile>();
        for (String sig : tmpMap.keySet()) {
            HelperProfileEntry pe = tmpMap.get(sig);
            // Same span rule as the line view: the range runs from the minimum to the maximum
            // address plus one.
            final FunctionExecSegment seg = new FunctionExecSegment(pe.addressRange.from, pe.addressRange.to, pe.sourceLocation);
            result.add(new SegmentProfile(seg, pe.profileValue));
        }
        return result;
    }

    /**
     * Updates the profile view.
     *
     * @param mode Mode of the profile view.
     * @param order Display order.
     * @return The actual view.
     */
    public List<SegmentProfile> selectView(ProfileMode mode, Order order) {
        // The cached list is returned as is. Callers that modify it also change the cached view.
        if ((view != null) && (viewMode == mode) && (viewOrder == order)) return view;
        viewMode = mode;
        viewOrder = order;
        switch (mode) {
            case INSTRUCTION:
                view = getInstructionProfile();
                break;
            case LINE:
                view = getLineProfile();
                break;
            case FUNCTION:
                view = getFunctionProfile();
                break;
            default:
                // With assertions disabled, an unknown mode leaves view unchanged, or null, and
                // the sort below would then fail.
                assert false;
        }
        switch (order) {
            case ASCENDING:
                // Sorting is always by time. ByHits is not used here.
                Collections.sort(view, SegmentProfile.Order.ByTime.ascending());
                break;
            case DESCENDING:
                Collections.sort(view, SegmentProfile.Order.ByTime.descending());
                break;
            default:
                // do nothing
                break;
        }
        return view;
    }

    /**
     * Get the actual profile view or create a new one.
     *
     * @return Actual view or default view (by line, descending).
     */
    public List<SegmentProfile> getView() {
        // The first access builds the default line view in descending order. After that, the last
        // selected view is returned.
        if (view == null) selectView(ProfileMode.LINE, Order.DESCENDING);
        return view;
    }

    /**
     * Check, if the profile ist final.
     *
     * @return True, if the profile is marked as final.
     */
    public boolean isFinal() {
        return isFinal;
    }

    /**
     * Set profile "final" state.
     *
     * @param aFinal if true, then the profile is marked final.
     */
    public void setFinal(boolean aFinal) {
        isFinal = aFinal;
    }
}
