package com.daltadex.base.runtime.datamodel.profile;

import java.util.Collections;
import java.util.Comparator;

/**
 * An executable segment with its profile.
 */
public class SegmentProfile {
    /**
     * Orders the profile data by ascending/descending order
     * by either cpu cycle time or hit counter.
     */
    public static enum Order implements Comparator<SegmentProfile> {
        ByTime {
            public int compare(SegmentProfile a, SegmentProfile b) {
                // Double.compare orders NaN above all values and treats -0.0 as less than 0.0,
                // which gives a consistent total order for sorting.
                return Double.compare(a.profile.getTime(), b.profile.getTime());
            }
        },
        ByHits {
            public int compare(SegmentProfile a, SegmentProfile b) {
                // Explicit comparisons avoid the overflow that subtracting two long values and
                // casting to int could cause.
                if (a.profile.getHits() > b.profile.getHits())
                    return 1;
                else if (a.profile.getHits() < b.profile.getHits())
                    return -1;
                else
                    return 0;
            }
        };

        /**
         * Compare call ascending by defined sort field and order.
         *
         * @param a Segment profile object to be compared.
         * @param b Segment profile object to compare with.
         * @return -1, 0 or 1 if a is less, equal or greater than b.
         */
        abstract public int compare(SegmentProfile a, SegmentProfile b);

        /**
         * Each constant is itself the ascending comparator, so no wrapper is created.
         */
        public Comparator<SegmentProfile> ascending() {
            return this;
        }

        /**
         * Get a comparator for descending order by the defined sort field.
         *
         * @return Comparator with reversed order.
         */
        public Comparator<SegmentProfile> descending() {
            // The reversed comparator wraps this constant, and equal elements keep their relative
            // order under Collections.sort.
            return Collections.reverseOrder(this);
        }
    }

    private IExecutableSegment segment;
    private ProfileValue profile;

    /**
     * Leaves segment and profile null. toString tolerates this, but the comparators dereference
     * profile and would fail.
     */
    public SegmentProfile() {
        this(null, null);
    }

    /**
     * profile stays null, so this instance cannot be sorted with Order until setProfile is called.
     */
    public SegmentProfile(IExecutableSegment segment) {
        setSegment(segment);
    }

    public SegmentProfile(IExecutableSegment segment, ProfileValue profile) {
        setSegment(segment);
        setProfile(profile);
    }

    /**
     * Get an executable segment.
     *
     * @return A program segment that was executed (like function, line or instruction).
     */
    public IExecutableSegment getSegment() {
        return segment;
    }

    /**
     * Set the executable segment of this entry.
     *
     * @param segment An executable segment (like function, line or instruction).
     */
    public void setSegment(IExecutableSegment segment) {
        this.segment = segment;
    }

    /**
     * Get the profile values (time & hits) of this entry.
     *
     * @return The profile values of this profile entry.
     */
    public ProfileValue getProfile() {
        return profile;
    }

    /**
     * Set the profile values of this segment entry.
     *
     * @param profile The profile values of this entry.
     */
    public void setProfile(ProfileValue profile) {
        this.profile = profile;
    }

    /**
     * Print this segment profile.
     *
     * @return The name of the executable segment, followed by the hits and times values.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        if (segment != null)
            result.append(segment.getName());
        // A null segment or profile is skipped, so the output may be just ":hits: 3 time: 1.0" or
        // empty.
        if (profile != null)
            result.append(":" + profile.toString());
        return result.toString();
    }
}
