/*
 * Defines the launch configuration attribute keys for debug setup, each ATTR_ string paired with a
 * DEFAULT_ constant of the same value type. Every ATTR_ key except the system-reset one lives in
 * the gdbjtag core namespace, so settings stored under those names are shared with it. LAUNCH_ID
 * is an identifier, not an attribute key.
 */
package com.daltadex.base.debug.setup;

import com.daltadex.base.BASEPlugin;

/**
 * Debug Constants.
 * 
 */
public class DebugConstants {

	public static final String LAUNCH_ID = "com.daltadex.base.debug";

	/**
	 * Built from the plugin ID when the class is initialized, so unlike the other keys it is not a
	 * compile-time constant and follows any change to that ID.
	 */
	public static final String ATTR_INIT_RESET_SYSTEM = BASEPlugin.getPluginID() + ".doResetSystem";
	public static final boolean DEFAULT_INIT_RESET_SYSTEM = false;

	public static final String ATTR_INIT_RESET_CPU = "org.eclipse.cdt.debug.gdbjtag.core.doReset";
	public static final boolean DEFAULT_INIT_RESET_CPU = true;

	public static final String ATTR_INIT_DELAY = "org.eclipse.cdt.debug.gdbjtag.core.delay";
	/**
	 * Given to BeyondGDBJtagDeviceConnection.doDelay, a value of 3 queues a console "sleep 3"
	 * command, while zero or a negative value queues nothing.
	 */
	public static final int DEFAULT_INIT_DELAY = 3;

	public static final String ATTR_INIT_COMMANDS = "org.eclipse.cdt.debug.gdbjtag.core.initCommands";
	public static final String DEFAULT_INIT_COMMANDS = "";

	public static final String ATTR_RUN_COMMANDS = "org.eclipse.cdt.debug.gdbjtag.core.runCommands";
	public static final String DEFAULT_RUN_COMMANDS = "";

	public static final String ATTR_LOAD_IMAGE = "org.eclipse.cdt.debug.gdbjtag.core.loadImage";
	public static final boolean DEFAULT_LOAD_IMAGE = true;

	/**
	 * With both image-source flags at their defaults the project binary is chosen over a separate
	 * file, so the empty file name below is not needed in that case.
	 */
	public static final String ATTR_USE_PROJ_BINARY_FOR_IMAGE = "org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage";
	public static final boolean DEFAULT_USE_PROJ_BINARY_FOR_IMAGE = true;

	public static final String ATTR_USE_FILE_FOR_IMAGE = "org.eclipse.cdt.debug.gdbjtag.core.useFileForImage";
	public static final boolean DEFAULT_USE_FILE_FOR_IMAGE = false;

	public static final String ATTR_IMAGE_FILE_NAME = "org.eclipse.cdt.debug.gdbjtag.core.imageFileName";
	public static final String DEFAULT_IMAGE_FILE_NAME = "";

	public static final String ATTR_IMAGE_OFFSET = "org.eclipse.cdt.debug.gdbjtag.core.imageOffset";
	/**
	 * doLoadImage appends the offset after the file name, so this empty default leaves the
	 * download command ending in the name and a space.
	 */
	public static final String DEFAULT_IMAGE_OFFSET = "";

	public static final String ATTR_LOAD_SYMBOLS = "org.eclipse.cdt.debug.gdbjtag.core.loadSymbols";
	public static final boolean DEFAULT_LOAD_SYMBOLS = true;

	public static final String ATTR_USE_PROJ_BINARY_FOR_SYMBOLS = "org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols";
	public static final boolean DEFAULT_USE_PROJ_BINARY_FOR_SYMBOLS = true;

	public static final String ATTR_USE_FILE_FOR_SYMBOLS = "org.eclipse.cdt.debug.gdbjtag.core.useFileForSymbols";
	public static final boolean DEFAULT_USE_FILE_FOR_SYMBOLS = false;

	public static final String ATTR_SYMBOLS_FILE_NAME = "org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName";
	public static final String DEFAULT_SYMBOLS_FILE_NAME = "";

	/**
	 * doLoadSymbol checks the offset: with this empty default it sends -file-symbol-file, and with
	 * any non-empty text it sends add-symbol-file with that text.
	 */
	public static final String ATTR_SYMBOLS_OFFSET = "org.eclipse.cdt.debug.gdbjtag.core.symbolsOffset";
	public static final String DEFAULT_SYMBOLS_OFFSET = "";

	public static final String ATTR_SET_PC_REGISTER = "org.eclipse.cdt.debug.gdbjtag.core.setPcRegister";
	public static final boolean DEFAULT_SET_PC_REGISTER = false;

	public static final String ATTR_PC_REGISTER = "org.eclipse.cdt.debug.gdbjtag.core.pcRegister";
	public static final String DEFAULT_PC_REGISTER = "8";

	public static final String ATTR_SET_STOP_AT = "org.eclipse.cdt.debug.gdbjtag.core.setStopAt";
	public static final boolean DEFAULT_SET_STOP_AT = true;

	/**
	 * Used as the stop location only while ATTR_SET_STOP_AT is true, which is its default.
	 */
	public static final String ATTR_STOP_AT = "org.eclipse.cdt.debug.gdbjtag.core.stopAt";
	public static final String DEFAULT_STOP_AT = "main";

	public static final String ATTR_SET_RESUME = "org.eclipse.cdt.debug.gdbjtag.core.setResume";
	public static final boolean DEFAULT_SET_RESUME = true;

}
