/*
 * Records whether a floating-point unit supports single and double precision; both flags are fixed
 * at construction.
 */
package com.daltadex.base.info.hw.cpu;

public class FPU {

	private final boolean singlePrecision;
	private final boolean doublePrecision;

	public FPU(boolean supportsSingle, boolean supportsDouble) {
		singlePrecision = supportsSingle;
		doublePrecision = supportsDouble;
	}

	public boolean getSupportsSingle() {
		return singlePrecision;
	}

	public boolean getSupportsDouble() {
		return doublePrecision;
	}
}
