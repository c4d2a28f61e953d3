package com.daltadex.base.runtime.datamodel.profile;

/**
 * POJO, for holding profile values
 */
public class ProfileValue {
    // hits (entires in the trace profile)
    private long hits;

    // time, in seconds.
    private double time;

    /**
     * Creates a new ProfileValue instance with the given values.
     * @param hits Hits value of this profile point.
     * @param time Time value of this profile point (in seconds).
     */
    public ProfileValue(long hits, double time) {
        this.hits = hits;
        this.time = time;
        return;
    }

    /**
     * Get the hits value of this profile.
     * @return The hits value of this profile point.
     */
    public long getHits() {
        return hits;
    }

    /**
     * Set the hits value of this profile point.
     * @param hits Hits value of this profile point.
     */
    public void setHits(long hits) {
        this.hits = hits;
    }

    /**
     * Get the time value of this profile point (in seconds).
     * @return Time value of this profile point (in seconds).
     */
    public double getTime() {
        return time;
    }

    /**
     * Set the time value of this profile point (in seconds).
     * @param time Time value of this profile point (in seconds).
     */
    public void setTime(double time) {
        this.time = time;
    }

    /**
     * Generates a new Profile value out of this value and the given other value.
     * The generated value sum ups the time and hit values.
     * @param x Another ProfileValue object.
     * @return A sum of the two ProfileValues.
     */
    public ProfileValue add(ProfileValue x) {
        // Sums both hits and time. ExecutionProfile uses addTimes instead, which keeps the hits.
        return new ProfileValue(hits + x.hits, time + x.time);
    }

    /**
     * Generates a new Profile value using the hits value from this value and
     * the sum of times from this and the given other value.
     * @param x Another ProfileValue object.
     * @return A sum of all times and the hits value from this ProfileValue.
     */
    public ProfileValue addTimes(ProfileValue x) {
        // Returns a new object. For example, (5 hits, 2.0) addTimes (9 hits, 1.5) gives (5 hits,
        // 3.5).
        return new ProfileValue(hits, time + x.time);
    }

    public String toString() {
        return new StringBuilder("hits: ").append( Long.toString(hits))
                .append(" time: ").append( Double.toString(time)).toString();
    }
}
