/*
 * Holds a four-part version number in public mutable fields. Versions are ordered part by part,
 * from major down to release, and printed as major.minor.micro, with the release appended only
 * when it is positive.
 */
package com.daltadex.base.tool;

/**
 * Version number made of major, minor, micro and release parts.
 */
public class Version implements Comparable<Version> {
    public int major;
    public int minor;
    public int micro;
    public int release;
    
    public static final Version NULL_VERSION = new Version();

    public Version() {
        this.major = 0;
        this.minor = 0;
        this.micro = 0;
        this.release = 0;
    }
    
    /**
     * Copies all four fields, so later changes to other do not affect this instance; a null
     * argument throws NullPointerException.
     */
    public Version(Version other) {
        this.major = other.major;
        this.minor = other.minor;
        this.micro = other.micro;
        this.release = other.release;
    }

    public Version(int major, int minor) {
        this.major = major;
        this.minor = minor;
        this.micro = 0;
        this.release = 0;
    }
    
    public Version(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
        this.release = 0;
    }
    
    public Version(int major, int minor, int micro, int release) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
        this.release = release;
    }

    @Override
	public boolean equals(Object o) {
        if (o != null && (o instanceof Version)) {
            // Equality is defined by compareTo, so two versions are equal exactly when all four
            // parts match.
            if (this.compareTo((Version)o) == 0) {
                return true;
            }
            return false;
        }
        else {
           return false;
        }
    }

	/**
	 * The first differing part decides the result. For example, 1.2.9 against 1.3.0 returns a
	 * negative value at minor, and micro is never compared.
	 */
	public int compareTo (Version o) {
		if (o == null) {
			throw new NullPointerException();
		}
		if (this.major != o.major) {
			return Integer.valueOf(this.major).compareTo(o.major);
		}
		if (this.minor != o.minor) {
			return Integer.valueOf(this.minor).compareTo(o.minor);
		}
		if (this.micro != o.micro) {
			return Integer.valueOf(this.micro).compareTo(o.micro);
		}
		return Integer.valueOf(this.release).compareTo(o.release);
	}

	@Override
	public String toString() {
	    String result = String.valueOf(major) + "." + String.valueOf(minor) + "." + String.valueOf(micro); //$NON-NLS-1$ //$NON-NLS-2$
	    // Version(2, 1, 0, 3) prints "2.1.0 r3", while Version(2, 1) prints "2.1.0" because its
	    // release is 0.
	    if (release > 0) {
	        result += " r" + String.valueOf(release); //$NON-NLS-1$
	    }
        return result;
	}
}
