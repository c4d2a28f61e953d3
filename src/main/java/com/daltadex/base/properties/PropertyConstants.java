/*
 * Holds the string keys under which the target CPU model, endianness and toolchain target settings
 * are identified.
 */
package com.daltadex.base.properties;

public class PropertyConstants {
	/*
	 * Property keys
	 */
	public static final String CPU = "com.beyonsdemi.target.cpu.model"; //$NON-NLS-1$
	public static final String ENDIANNESS = "com.daltadex.target.cpu.endianness"; //$NON-NLS-1$
	public static final String TOOLCHAIN_TARGET = "com.daltadex.toolchain.target"; //$NON-NLS-1$
}
