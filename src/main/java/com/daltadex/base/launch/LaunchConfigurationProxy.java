package com.daltadex.base.launch;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.config.ConsoleConfig;
import com.daltadex.base.debug.setup.DebugConstants;
import com.daltadex.base.info.console.Console;
import com.daltadex.base.info.console.ConsoleFactory;
import com.daltadex.base.info.console.FileConsole;
import com.daltadex.base.info.console.PuTTYConsole;

import java.awt.geom.IllegalPathStateException;
import java.io.File;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * This class is used to handle get information from GDB Hardware Debugging
 * launch configuration.
 * 
 * @see com.daltadex.base.launch.LaunchConstants
 */
public class LaunchConfigurationProxy {
	
	/** Launch configuration settings */
	private final ILaunchConfiguration launchConfig;
	/**
	 * Null when the launch names no valid C project; getProject then stays null too.
	 */
	private ICProject cProject;
	private IProject project;
	
	/** Launch deployment target. */
	public enum DeploymentTarget {
		SIMULATOR,
		JP3PROXY,
		CUSTOM_TARGET
	}

	/** Simulator configuration mode. */
	public enum SimulatorConfigurationMode {
		AUTOMATIC,			/* BASIM constructs config. automatically */
		CFG_TEMPLATE,		/* config. file template specified */
		CFG_AS_IS			/* config. file used as-is */
	}
	
	/**
	 * Constructor
	 * 
	 * @param config launch configuration
	 */
	public LaunchConfigurationProxy(ILaunchConfiguration config) {
		this.launchConfig = config;
		this.cProject = null;
		try {
			// A failed project check is swallowed so the proxy can still answer console and target
			// queries.
			this.cProject = CDebugUtils.verifyCProject(launchConfig);
		} catch (CoreException e) {
			// Project is not available
		}
		if (this.cProject != null) {
			this.project = this.cProject.getProject();
		}
	}
	
	/**
	 * Get currently configured project reference.
	 * 
	 * @return null or active project reference
	 */
	public IProject getProject() {
		return this.project;
	}
	
	/**
	 * Get currently configured C project reference.
	 * 
	 * @return null or active C project reference
	 */
	public ICProject getCProject() {
		return this.cProject;
	}
	
	/**
	 * Get the currently specified deployment target, i.e. hardware
	 * (proxy), or simulator.
	 * 
	 * @return current deployment target
	 * @throws CoreException core exception
	 */
	public DeploymentTarget getDeploymentTarget() throws CoreException {
		DeploymentTarget deployTo;
		// A missing target attribute means the simulator; any unlisted value throws instead of
		// falling back.
		String target = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_TARGET, LaunchConstants.LAUNCH_TARGET_SIMULATOR);
		if (target.equals(LaunchConstants.LAUNCH_TARGET_DEVICE)) {
			deployTo = DeploymentTarget.JP3PROXY;
		} else if (target.equals(LaunchConstants.LAUNCH_TARGET_SIMULATOR)) {
			deployTo = DeploymentTarget.SIMULATOR;
		} else if (target.equals(LaunchConstants.LAUNCH_TARGET_CUSTOM)) {
			deployTo = DeploymentTarget.CUSTOM_TARGET;
		} else {
			throw new CoreException(new Status(Status.ERROR, BASEPlugin.getPluginID(), "Unknown launch configuration deployment target."));
		}
		return deployTo;
	}
	
	/**
	 * Get the currently specified connection string for custom target.
	 * 
	 * @return the connection string
	 */
	public String getCustomConnectionString() {
		try {
			return this.launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_CUSTOM_TARGET_CONNECTION, "");
		} catch (CoreException e) {
			BASEPlugin.logError(e);
		}
		return "";
	}
	
	/**
	 * Get the simulator configuration mode from the launch configuration
	 * 
	 * @return simulator configuration archetype
	 * @throws CoreException core exception
	 */
	public SimulatorConfigurationMode getSimulatorConfigurationMode() throws CoreException {
		SimulatorConfigurationMode simCfgMode;
		// The as-is flag is read only when manual mode is on, so it has no effect under automatic
		// mode.
		boolean simCfgSemiAutomatic = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_SIMULATOR_CONFIG_MANUAL, false);
		if (simCfgSemiAutomatic) {
			boolean simCfgAsIs = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_SIMULATOR_CONFIG_MANUAL_AS_IS, false);
			if (simCfgAsIs) {
				simCfgMode = SimulatorConfigurationMode.CFG_AS_IS;		
			} else {
				simCfgMode = SimulatorConfigurationMode.CFG_TEMPLATE;
			}
		} else {
			simCfgMode = SimulatorConfigurationMode.AUTOMATIC;
		}
		return simCfgMode;
	}
	
	/**
	 * Get the file used for simulator configuration
	 * 
	 * @return the file reference or null if none
	 * @throws CoreException core exception
	 */
	public File getSimulatorCfgTemplate() throws CoreException {
		String templateName = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_SIMULATOR_CONFIG_MANUAL_PATH, "");
		// Compared by reference, so only the interned default literal is skipped; an empty string
		// built elsewhere still gets substituted and then fails the read check.
		if (templateName != "") {
			IStringVariableManager vm = VariablesPlugin.getDefault().getStringVariableManager();
			try {
				templateName = vm.performStringSubstitution(templateName);
			} catch (CoreException e) {
				e.printStackTrace();
				throw new IllegalPathStateException("Invalid ${variable} in simulator configuration filename.");
			}
			File template = new File(templateName);
			// A path that expands but is missing or unreadable gives null, the same as no template
			// at all.
			if (template.canRead()) {
				return template;
			}
		}
		return null;
	}
	
	/**
	 * Get flag indicating whether a putty console is required for 
	 * this launch configuration.  
	 * 
	 * @return true if required, false otherwise
	 */
	public boolean requiresPuttyConsole() {
		// Check launch configuration information
		if (launchConfig == null) {
			throw new IllegalStateException("Getting console properties required information about launch."); //$NON-NLS-1$
		}
		
		// Read console auto-connect flag from launch configuration
		boolean consoleEnabled = false;
		try {
			// Defaults to false here, unlike getConsoleFromProperties, so a missing flag means no
			// PuTTY console is required.
			consoleEnabled = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_CONNECT_CONSOLE, consoleEnabled);
		} catch (CoreException e) {
			// Property is missing, use default
		}
		if (!consoleEnabled) {
			return false;
		}
		
		// Read selected terminal type from launch configuration
		String consoleType = LaunchConstants.LAUNCH_CONSOLE_TYPE_DEFAULT;
		try {
			consoleType = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_CONSOLE_TYPE, consoleType);
		} catch (CoreException e) {
			// Property is missing, use default
		}
		// Both putty and internal types need a PuTTY console; any other type, such as xterm or
		// file, does not.
		if (consoleType.equals(LaunchConstants.LAUNCH_CONSOLE_TYPE_PUTTY)) {
			return true;
		} else if (consoleType.equals(LaunchConstants.LAUNCH_CONSOLE_TYPE_INTERNAL)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get flag indicating whether a PLink instance is required for this
	 * launch configuration.  
	 * 
	 * @return true if required, false otherwise
	 */
	public boolean requiresPlink() {
		// Read selected terminal type from launch configuration
		String consoleType = LaunchConstants.LAUNCH_CONSOLE_TYPE_DEFAULT;
		try {
			consoleType = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_CONSOLE_TYPE, consoleType);
		} catch (CoreException e) {
			// Property is missing, use default
		}
		// Only the internal type uses PLink; this ignores the auto-connect flag.
		if (consoleType.equals(LaunchConstants.LAUNCH_CONSOLE_TYPE_INTERNAL)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Locate console information from launch configuration properties.
	 * @return a console configuration object
	 */
	public ConsoleConfig getConsoleFromProperties() {

		// Check launch configuration information
		if (launchConfig == null) {
			throw new IllegalStateException("Getting console properties required information about launch."); //$NON-NLS-1$
		}
		
		// Read console auto-connect flag from launch configuration
		boolean consoleEnabled = true;
		try {
			// Defaults to true here, so a missing flag still enables the console.
			consoleEnabled = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_CONNECT_CONSOLE, consoleEnabled);
		} catch (CoreException e) {
			// Property is missing, use default
		}
		
		// Read selected terminal type from launch configuration
		String consoleType = LaunchConstants.LAUNCH_CONSOLE_TYPE_DEFAULT;
		try {
			consoleType = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_CONSOLE_TYPE, consoleType);
		} catch (CoreException e) {
			// Property is missing, use default
		}
		
		// If putty is required, force it
		if (this.requiresPuttyConsole()) {
			consoleType = LaunchConstants.LAUNCH_CONSOLE_TYPE_PUTTY;
		}
		
		// Construct a console instance 
		Console con = ConsoleFactory.createByConfigName(consoleType);
		
		// Construct proper console instance
		if (con instanceof FileConsole) {
			FillFileConsoleOptions((FileConsole) con);
		} else if (con instanceof PuTTYConsole) {
			FillPuttyConsoleOptions((PuTTYConsole) con);
		}
		
		return new ConsoleConfig(consoleEnabled, con);
	}
	
	/**
	 * Fill putty specific properties of a putty console configuration 
	 * 
	 * @param con putty console object
	 */
	private void FillPuttyConsoleOptions(PuTTYConsole con) {
		
		// Find out what we're using as deployment target
		DeploymentTarget deployTo = DeploymentTarget.CUSTOM_TARGET;
		try {
			deployTo = getDeploymentTarget();
		} catch (CoreException e) {
			e.printStackTrace();
			BASEPlugin.logError(e);
		}

		// Setup configuration based on the target we're deploying to 
		switch (deployTo) {
		case SIMULATOR:
			// The simulator side is reached over a local TCP port rather than a serial line.
			con.setConnectionRandomLocalTcp();
			break;
		case JP3PROXY:
		case CUSTOM_TARGET:
			// Both the device proxy and a custom target talk to the console over a serial port.
			setupSerialHost(con);
			break;
		default:
			break;
		}
		
		// Get session name
		String sessionName = "";
		try {
			sessionName = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_CONSOLE_PUTTY_SESSION, sessionName);
		} catch (CoreException e) {
			// Property is missing, use default
		}
		con.setSession(sessionName);
	}
	
	/**
	 * Fill in information for serial host connection. If host is not explicitly specified,
	 * defaults are assumed.
	 * 
	 * @param con the console to configure
	 */
	private void setupSerialHost(PuTTYConsole con) {
		// Read if port parameters are specified
		boolean conConfigEnabled = true;
		try {
			conConfigEnabled = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_CONSOLE_HW_SPECIFYPARAMS, conConfigEnabled);
		} catch (CoreException e) {
			// Property is missing, use default
		}
		
		if (conConfigEnabled) {
			// Get com port string
			String conPort = "";
			try {
				conPort = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_CONSOLE_HW_PORT, conPort);
			} catch (CoreException e) {
				// Property is missing, use default
			}
			
			// Get baudrate
			int conBaudrate = LaunchConstants.CONSOLE_HW_BAUDRATE_DEFAULT;
			try {
				conBaudrate = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_CONSOLE_HW_BAUDRATE, conBaudrate);
			} catch (CoreException e) {
				// Property is missing, use default
			}
			
			// Get data bits
			int conDatabits = LaunchConstants.CONSOLE_HW_DATABITS_DEFAULT;
			try {
				conDatabits = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_CONSOLE_HW_DATABITS, conDatabits);
			} catch (CoreException e) {
				// Property is missing, use default
			}

			con.setSerialConnection(conPort, conBaudrate, conDatabits, getConStopbits(), getConParity(), getConFlow());
		} else {
			// With parameter specification turned off, the console's own serial defaults apply.
			con.setSerialConnection();
		}
	}
	
	/**
	 * Convert defined stop bits option into float
	 * 
	 * @return stop bits number
	 */
	private float getConStopbits() {
		// Get stop bits
		String conStopbitsStr = String.valueOf(LaunchConstants.CONSOLE_HW_STOPBITS_DEFAULT);
		try {
			conStopbitsStr = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_CONSOLE_HW_STOPBITS, conStopbitsStr);
		} catch (CoreException e) {
			// Property is missing, use default
		}
		float conStopbits = LaunchConstants.CONSOLE_HW_STOPBITS_DEFAULT_NUM;
		try {
			// Parsed as a float so that values such as "1.5" are accepted; "1" gives 1.0.
			conStopbits = Float.parseFloat(conStopbitsStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			BASEPlugin.logError("Invalid specification of serial stop bits, using default.", e); //$NON-NLS-1$
		}
		return conStopbits;
	}

	/**
	 * Convert defined parity option into specific value
	 * 
	 * @return parity value
	 */
	private PuTTYConsole.Parity getConParity() {
		// Get parity
		String conParityStr = String.valueOf(LaunchConstants.CONSOLE_HW_PARITY_DEFAULT);
		try {
			conParityStr = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_CONSOLE_HW_PARITY, conParityStr);
		} catch (CoreException e) {
			// Property is missing, use default
		}
		// Matching ignores case; any unrecognised text gives NONE without a log entry.
		PuTTYConsole.Parity conParity = PuTTYConsole.Parity.NONE;
		if (conParityStr.equalsIgnoreCase("none")) { //$NON-NLS-1$
				conParity = PuTTYConsole.Parity.NONE;
		} else if (conParityStr.equalsIgnoreCase("odd")) { //$NON-NLS-1$
				conParity = PuTTYConsole.Parity.ODD;
		} else if (conParityStr.equalsIgnoreCase("even")) { //$NON-NLS-1$
			conParity = PuTTYConsole.Parity.EVEN;
		}
		return conParity;
	}

	/**
	 * Convert defined flow control option into proper value
	 * 
	 * @return flow control value
	 */
	private PuTTYConsole.Flow getConFlow() {
		// Get flow control setting
		String conFlowStr = String.valueOf(LaunchConstants.CONSOLE_HW_FLOWCONTROL_DEFAULT);
		try {
			conFlowStr = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_CONSOLE_HW_FLOWCONTROL, conFlowStr);
		} catch (CoreException e) {
			// Property is missing, use default
		}
		// Matching ignores case, so "XON/XOFF" also selects XONXOFF; unknown text gives NONE.
		PuTTYConsole.Flow conFlow = PuTTYConsole.Flow.NONE;
		if (conFlowStr.equalsIgnoreCase("none")) { //$NON-NLS-1$
			conFlow = PuTTYConsole.Flow.NONE;
		} else if (conFlowStr.equalsIgnoreCase("xon/xoff")) { //$NON-NLS-1$
			conFlow = PuTTYConsole.Flow.XONXOFF;
		} else if (conFlowStr.equalsIgnoreCase("rts/cts")) { //$NON-NLS-1$
			conFlow = PuTTYConsole.Flow.RTSCTS;
		}
		return conFlow;
	}
	
	/**
	 * Fill in information for file console based on launch configuration data
	 * 
	 * @param con a console
	 */
	private void FillFileConsoleOptions(FileConsole con) {
		// Load file names
		String conInputFileName = LaunchConstants.CONSOLE_FILE_INPUT_DEFAULT;
		try {
			conInputFileName = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_CONSOLE_FILE_INPUT, conInputFileName);
		} catch (CoreException e) {
			// Property is missing, use default
		}
		String conOutputFileName = LaunchConstants.CONSOLE_FILE_OUTPUT_DEFAULT;
		try {
			conOutputFileName = launchConfig.getAttribute(LaunchConstants.ATTRIBUTE_CONSOLE_FILE_OUTPUT, conOutputFileName);
		} catch (CoreException e) {
			// Property is missing, use default
		}
		
		// Expand variable references in property filenames
		IStringVariableManager vm = VariablesPlugin.getDefault().getStringVariableManager();
		try {
			// Both names are expanded before the absolute check, so the ${workspace_loc} defaults
			// are already absolute and are not prefixed again.
			conInputFileName = vm.performStringSubstitution(conInputFileName);
			conOutputFileName = vm.performStringSubstitution(conOutputFileName);
		} catch (CoreException e) {
			e.printStackTrace();
			throw new IllegalPathStateException("Invalid ${variable} in console file name.");
		}
		
		File conInputFile = new File(conInputFileName);
		File conOutputFile = new File(conOutputFileName);
		
		try {
			if (conInputFile.isAbsolute() == false) {
				// A relative name is resolved against the workspace, e.g. "logs/a.in" becomes
				// "<workspace>/logs/a.in".
				conInputFile = new File(vm.performStringSubstitution("${workspace_loc}/" + conInputFile.getPath()));
			}
			if (conOutputFile.isAbsolute() == false) {
				conOutputFile = new File(vm.performStringSubstitution("${workspace_loc}/" + conOutputFile.getPath()));
			}
		} catch (CoreException e) {
			e.printStackTrace();
			throw new IllegalPathStateException("Invalid workspace location in console file name.");
		}

		// Fill in console properties
		con.setInput(conInputFile);
		con.setOutput(conOutputFile);
	}

	/**
	 * Get information about whether system should be reset.
	 * 
	 * @return <code>true</code> if system reset is enabled, <code>false</code> otherwise.
	 */
	public boolean isSystemResetEnabled() {
		boolean enabled = false;
		try {
			enabled = launchConfig.getAttribute(DebugConstants.ATTR_INIT_RESET_SYSTEM, false);
		} catch (CoreException e) {
			// Property is missing, use default
		}
		return enabled;
	}

	/**
	 * Get the number of seconds to wait after system has been
	 * reset.
	 * 
	 * @return number of seconds to wait
	 */
	public int getPostResetDelay() {
		// Three seconds is used when the delay attribute is absent.
		int delay = DebugConstants.DEFAULT_INIT_DELAY;
		try {
			// This key is shared with the GDB hardware debugging launch, so its delay setting is
			// read directly.
			delay = launchConfig.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.delay", delay);
		} catch (CoreException e) {
			// Property is missing, use default
		}
		return delay;
	}
}
