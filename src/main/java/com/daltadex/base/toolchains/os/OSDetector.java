package com.daltadex.base.toolchains.os;

/**
 * Detects the operating system and architecture the plug-in runs on, from the Java system
 * properties.
 */
public class OSDetector {

	/**
	 * Operating systems; the lower-case names are used in file names such as sim.cfg.linux.
	 */
	public enum OS {
		windows, linux, macos, other
	}

	/**
	 * Windows versions in release order, so that the order compares their age.
	 */
	public enum WindowsVersion {
		/**
		 * The order of declaration is the age order that isOlderThan compares, so a new version
		 * has to go in its release place.
		 */
		XP, Vista, Win_7, Win_8, Win_10;

		public boolean isOlderThan(WindowsVersion other) {
			return compareTo(other) < 0;
		}
	}

	public static OS getOS() {
		// A missing os.name gives "" and so OS.other. Names are matched by prefix after
		// lower-casing, so "Mac OS X" gives macos.
		String name = System.getProperty("os.name", "").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
		if (name.startsWith("windows")) //$NON-NLS-1$
			return OS.windows;
		if (name.startsWith("linux")) //$NON-NLS-1$
			return OS.linux;
		if (name.startsWith("mac")) //$NON-NLS-1$
			return OS.macos;
		return OS.other;
	}

	/**
	 * @return 64 on a 64-bit Java runtime, else 32.
	 */
	public static int getArch() {
		// Any "64" in os.arch counts, as in amd64 or aarch64; a missing property gives 32.
		return System.getProperty("os.arch", "").contains("64") ? 64 : 32; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Reads the Windows version from "os.version" (5.1 XP, 6.0 Vista, 6.1 7, 6.2 and 6.3 8, 10.0
	 * 10); other systems report the newest version.
	 */
	public static WindowsVersion GetWindowsVersion() {
		// Other systems get the newest version, so for them isOlderThan is false against every
		// version.
		if (getOS() != OS.windows)
			return WindowsVersion.Win_10;
		String[] v = System.getProperty("os.version", "10.0").split("\\."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// A part that is not a number throws NumberFormatException. For example "6.1" gives major
		// 6 and minor 1, so Win_7; any 6.x above 1 is Win_8.
		int major = Integer.parseInt(v[0]);
		int minor = v.length > 1 ? Integer.parseInt(v[1]) : 0;
		if (major < 6)
			return WindowsVersion.XP;
		if (major == 6)
			return minor == 0 ? WindowsVersion.Vista : minor == 1 ? WindowsVersion.Win_7 : WindowsVersion.Win_8;
		return WindowsVersion.Win_10;
	}
}
