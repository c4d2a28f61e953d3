package com.daltadex.base.launch;

/**
 * GDB Hardware Debugging specific launch attribute descriptors.
 *
 */
public class LaunchConstants {

	/**
	 * Launch configuration identifier.
	 */
	public static final String LAUNCH_ID = "com.daltadex.base.launch";
	
	/**
	 * General deployment target (simulator or device)
	 */
	public static final String ATTRIBUTE_TARGET = LAUNCH_ID + ".target";
	
	/**
	 * BASIM Simulator launch target
	 */
	public static final String LAUNCH_TARGET_SIMULATOR = "basim";
	
	/**
	 * BASE hardware device launch target
	 */
	public static final String LAUNCH_TARGET_DEVICE = "device";

	/**
	 * Unlisted target
	 */
	public static final String LAUNCH_TARGET_CUSTOM = "custom";
	
	/**
	 * Semi-automatic simulator configuration flag. 
	 */
	public static final String ATTRIBUTE_SIMULATOR_CONFIG_MANUAL = LAUNCH_ID + ".simulator.config.manual";
	
	/**
	 * Manual configuration mode as-is properly. This mode treats the simulator
	 * configuration as-is.
	 */
	public static final String ATTRIBUTE_SIMULATOR_CONFIG_MANUAL_AS_IS  = LAUNCH_ID + ".simulator.config.manual.as_is";
	
	/**
	 * Simulator configuration path. Used to override default simulator
	 * configuration.
	 *   
	 * @see #SIMULATOR_CONFIG_MANUAL_PATH_DEFAULT
	 * @see #ATTRIBUTE_SIMULATOR_CONFIG_MANUAL
	 * @see #ATTRIBUTE_SIMULATOR_CONFIG_MANUAL_AS_IS
	 */
	public static final String ATTRIBUTE_SIMULATOR_CONFIG_MANUAL_PATH = LAUNCH_ID + ".simulator.config.manual.filename";
	
	/**
	 * Default simulator configuration file name.
	 * 
	 * @see #ATTRIBUTE_SIMULATOR_CONFIG_MANUAL_PATH
	 */
	public static final String SIMULATOR_CONFIG_MANUAL_PATH_DEFAULT = "sim.cfg";

	/**
	 * Device launch JTag proxy usage flag. 
	 */
	public static final String ATTRIBUTE_DEVICE_USE_JTAGPROXY = LAUNCH_ID + ".device.config.jtagproxy";
	
	/**
	 * JTag proxy driver parameters.
	 * @see #ATTRIBUTE_DEVICE_USE_JTAGPROXY
	 */
	public static final String ATTRIBUTE_DEVICE_JTAGPROXY_PARAMS = LAUNCH_ID + ".device.config.jtagproxy.parameters";
	
	/**
	 * JTag proxy UART attribute.
	 */
	public static final String ATTRIBUTE_DEVICE_JTAGPROXY_UART = LAUNCH_ID + ".device.config.jtagproxy.uart";

	/**
	 * Default JTag proxy parameter string. This string is empty. 
	 * @see #ATTRIBUTE_DEVICE_JTAGPROXY_PARAMS
	 */
	public static final String DEVICE_JTAGPROXY_PARAMS_DEFAULT = ""; //$NON-NLS-1$
	
	/**
	 * Custom target connection type specification string
	 */
	public static final String ATTRIBUTE_CUSTOM_TARGET_CONNECTION = "org.eclipse.cdt.debug.gdbjtag.core.connection";
	
	/**
	 * Custom target default connection string. Note that this string contains default connection parameters.
	 */
	public static final String CUSTOM_TARGET_CONNECTION_DEFAULT = "jtag jtag://localhost:9999";
	
	/** 
	 * Boolean attribute controlling flag whether to attach serial console.
	 */
	public static final String ATTRIBUTE_CONNECT_CONSOLE = LAUNCH_ID + ".autoconnect.console";
	
	/** 
	 * Serial TCP console type. 
	 */
	public static final String ATTRIBUTE_CONSOLE_TYPE = LAUNCH_ID + ".console.type";
	
	/** Console Option: Internal console */
	public static final String LAUNCH_CONSOLE_TYPE_INTERNAL = "internal";

	/** Console Option: Putty console */
	public static final String LAUNCH_CONSOLE_TYPE_PUTTY = "putty";

	/** Console Option: XTERM */
	public static final String LAUNCH_CONSOLE_TYPE_XTERM = "xterm";
	
	/** Console Option: Input and Output Files */
	public static final String LAUNCH_CONSOLE_TYPE_FILE = "file";

	/** Default Console Option */
	public static final String LAUNCH_CONSOLE_TYPE_DEFAULT = LAUNCH_CONSOLE_TYPE_INTERNAL;
	
	/** Console input file name attribute */
	public static final String ATTRIBUTE_CONSOLE_FILE_INPUT = LAUNCH_ID + ".console.input.file";

	/** Console output file name attribute */
	public static final String ATTRIBUTE_CONSOLE_FILE_OUTPUT = LAUNCH_ID + ".console.output.file";
	
	/** Console input file default name */
	public static final String CONSOLE_FILE_INPUT_DEFAULT = "${workspace_loc}/console.in";

	/** Console output file default name */
	public static final String CONSOLE_FILE_OUTPUT_DEFAULT = "${workspace_loc}/console.out";
	
	/** 
	 * Attribute PuTTY session name.
	 */
	public static final String ATTRIBUTE_CONSOLE_PUTTY_SESSION = LAUNCH_ID + ".console.putty.session";

	/** Default PuTTY session name */
	public static final String CONSOLE_PUTTY_SESSION_DEFAULT = ""; //$NON-NLS-1$

	/** Attribute hardware Serial Port (or TTY device name under *nux) used for serial console communication. */
	public static final String ATTRIBUTE_CONSOLE_HW_PORT = LAUNCH_ID + ".console.hw.port";

	/** Attribute indicating whether serial port parameters should be specified. */
	public static final String ATTRIBUTE_CONSOLE_HW_SPECIFYPARAMS = LAUNCH_ID + ".console.hw.configureserial";

	/** Default (description) state for serial port configuration indicator. */
	public static final boolean CONSOLE_HW_SPECIFYPARAMS_DEFAULT = true;

	/** Default Hardware Serial Port name. */
	public static final String CONSOLE_HW_PORT_DEFAULT = "";

	/** Default Hardware Serial Port name under MS Windows. */
	public static final String CONSOLE_HW_PORT_WIN_DEFAULT = "COM3";
	
	/** Default Hardware Serial Port device name under *nux. */
	public static final String CONSOLE_HW_PORT_LIN_DEFAULT = "/dev/ttyUSB0";
	
	/** Serial Port Baud Rate. */
	public static final String ATTRIBUTE_CONSOLE_HW_BAUDRATE = LAUNCH_ID + ".console.hw.baudrate";

	/** Default Baud Rate. */
	public static final int CONSOLE_HW_BAUDRATE_DEFAULT = 115200;
	
	/** Serial port data bits. */
	public static final String ATTRIBUTE_CONSOLE_HW_DATABITS = LAUNCH_ID + ".console.hw.databits";

	/** Default data bits count. */
	public static final int CONSOLE_HW_DATABITS_DEFAULT = 8;

	/** Serial port stop bits. */
	public static final String ATTRIBUTE_CONSOLE_HW_STOPBITS = LAUNCH_ID + ".console.hw.stopbits";

	/** Default stop bits description.  */
	public static final String CONSOLE_HW_STOPBITS_DEFAULT = "1";

	/** Default stop bit count. */
	public static final float CONSOLE_HW_STOPBITS_DEFAULT_NUM = 1.0f;

	/** Serial port parity. */
	public static final String ATTRIBUTE_CONSOLE_HW_PARITY = LAUNCH_ID + ".console.hw.parity";

	/** List of available parities (description). */
	public static final String[] CONSOLE_HW_PARITY_OPTIONS = {"none", "odd", "even"};

	/** default parity. */
	public static final String CONSOLE_HW_PARITY_DEFAULT = "none";

	/** Flow control indicator. */
	public static final String ATTRIBUTE_CONSOLE_HW_FLOWCONTROL = LAUNCH_ID + ".console.hw.flowcontrol";
	
	/** Flow control options. */
	public static final String[] CONSOLE_HW_FLOWCONTROL_OPTIONS = {"none", "xon/xoff", "rts/cts"};
	
	/** Default flow control option. */
	public static final String CONSOLE_HW_FLOWCONTROL_DEFAULT = "none";

}
