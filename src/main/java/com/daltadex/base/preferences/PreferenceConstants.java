/*
 * Defines the preference-store keys for target defaults and builds per-toolchain keys by appending
 * a toolchain ID to a fixed prefix, so each toolchain gets its own internal-flag entry and its own
 * path entry.
 */
package com.daltadex.base.preferences;

import com.daltadex.base.info.toolchain.Toolchain;

public class PreferenceConstants {

	public static final String ISA = "isa";
	public static final String ENDIANNESS = "endianness";
	public static final String CPU = "cpu";

	public static final String TOOLCHAIN_TARGET = "toolchain.target";
	public static final String TOOLCHAIN_PATH_PREFIX = "com.daltadex.base.toolchain.path:";
	public static final String TOOLCHAIN_INTERNAL_PREFIX = "com.daltadex.base.toolchain.internal:";

	/**
	 * Per-toolchain key; for example, ID "x" gives "com.daltadex.base.toolchain.path:x".
	 */
	public static final String GetToolchainPathKey(Toolchain toolchain) {
		return TOOLCHAIN_PATH_PREFIX + toolchain.getID();
	}

	/**
	 * Same scheme as the path key with the internal prefix; for example, ID "x" gives
	 * "com.daltadex.base.toolchain.internal:x".
	 */
	public static final String GetToolchainInternalKey(Toolchain toolchain) {
		return TOOLCHAIN_INTERNAL_PREFIX + toolchain.getID();
	}
}
