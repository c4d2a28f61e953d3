/*
 * Drives the final stage of a GDB debug or deploy session against a simulator, a JTAG proxy or a
 * custom remote target. The DSF sequence calls the @Execute methods by the names that
 * getExecutionOrder returns, in that order. stepInitializeFinalLaunchSequenceBa looks up the
 * session services and picks a device connection object from the deployment target, and it stores
 * them in fields that every later step reads. Each later step asks the device for a list of GDB
 * CLI strings, queues them on the GDB control service and completes its request monitor when GDB
 * answers. In run mode the symbol, breakpoint and stop-at steps are skipped, and the target is
 * always resumed without waiting for GDB to reply.
 */
package com.daltadex.base.debug.setup;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.debug.JtagProxyBackend;
import com.daltadex.base.debug.SimulatorBackend;
import com.daltadex.base.launch.LaunchConfigurationProxy;
import com.daltadex.base.launch.LaunchConfigurationProxy.DeploymentTarget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.debug.gdbjtag.core.IGDBJtagConnection;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.IGDBJtagDevice;
import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ReflectionSequence.Execute;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.IBreakpoints;
import org.eclipse.cdt.dsf.gdb.launching.FinalLaunchSequence;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.mi.service.IMIContainerDMContext;
import org.eclipse.cdt.dsf.mi.service.IMIProcesses;
import org.eclipse.cdt.dsf.mi.service.MIBreakpointsManager;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * This class defines the debug/launch sequence
 */
@SuppressWarnings("restriction")
public class BaGdbDsfFinalLaunchSequence extends FinalLaunchSequence {

	private final GdbLaunch fLaunch;
	private final DsfSession fSession;
	/**
	 * True only when the launch mode is exactly "run". It turns off symbol loading, breakpoint
	 * tracking and stop-at, and it forces stepResumeExecution to continue the target.
	 */
	private final boolean deployOnly;
	private final Map<String, Object> fAttributes;
	/**
	 * Set by stepInitializeFinalLaunchSequenceBa. This field and the ones below stay null until
	 * that step has run, so no step that uses them may be ordered before it.
	 */
	private IGDBControl fCommandControl;
	private IGDBBackend fGDBBackend;
	private SimulatorBackend simulatorBackend;
	private JtagProxyBackend jtagProxyBackend;
	private IMIProcesses fProcService;
	private CommandFactory fCommandFactory;
	private IGDBJtagDevice fGdbJtagDevice;
	private LaunchConfigurationProxy lcp;

	/**
	 * Bound to this session's id in the initialization step and disposed in stepCleanup.
	 */
	DsfServicesTracker fTracker;

	public BaGdbDsfFinalLaunchSequence(DsfSession session, Map<String, Object> attributes, RequestMonitorWithProgress rm) {
		super(session, attributes, rm);

		fSession = session;
		// The cast needs the session's ILaunch adapter to be a GdbLaunch; any other type throws
		// ClassCastException while the sequence is being built.
		fLaunch = (GdbLaunch)session.getModelAdapter(ILaunch.class);
		fAttributes = attributes;
		deployOnly = fLaunch.getLaunchMode().equals("run");
	}

	/**
	 * Queue up a GDB CLI command in the GDB control dispatch queue (normal
	 * usage).
	 * 
	 * @param rm
	 *                 when command is done
	 * @param commands
	 *                 queue
	 */
	protected void queueCLICommands(List<String> commands, RequestMonitor rm) {
		if (!commands.isEmpty()) {
			// All the strings are joined by composeCommand and sent as a single CLI command. The
			// DataRequestMonitor has rm as its parent, so the step completes only when GDB
			// answers.
			fCommandControl.queueCommand(
					new CLICommand(fCommandControl.getContext(), composeCommand(commands)),
					new DataRequestMonitor(getExecutor(), rm));
		} else {
			// An empty list sends nothing to GDB and lets the sequence move on at once.
			rm.done();
		}
	}

	/** only used to bypass the rm in no-debug mode */
	private void queueCLICommandsNoMonitor(List<String> commands) {
		if (!commands.isEmpty()) {
			// No parent monitor is given, so nothing here waits for GDB's answer, and the caller
			// has to complete its own monitor.
			fCommandControl.queueCommand(
					new CLICommand(fCommandControl.getContext(), composeCommand(commands)),
					new DataRequestMonitor(getExecutor(), null));
		}
	}

	/**
	 * Steps marked super are inherited from FinalLaunchSequence, and the rest are methods of this
	 * class. Each name must match a method exactly. The initialization step has to come before any
	 * step that uses the fields it sets, and the image must be loaded before the PC is set and
	 * before execution resumes.
	 */
	protected String[] getExecutionOrder(String group) {
		if ("GROUP_TOP_LEVEL".equals(group)) {
			final String[] myLaunchSequence = {
				"stepInitializeFinalLaunchSequence", // super
				"stepInitializeFinalLaunchSequenceBa",
				"stepSetEnvironmentDirectory", // super
				"stepSetBreakpointPending", // super
				"stepEnablePrettyPrinting", // super
				"stepSourceGDBInitFile", // super
				"stepSetAutoLoadSharedLibrarySymbols", // super
				"stepSetSharedLibraryPaths", // super
				"stepHookupRemoteTarget",
				"stepExecuteSystemReset",
				"stepExecutePostResetDelay",
				"stepExecuteEmulatedCPUReset",
				"stepExecuteUserInitCommands1",
				"stepLoadImage",
				"stepLoadSymbols",
				"stepSetupPC",
				"stepSetupStopAt",
				"stepExecuteUserInitCommands2",
				"stepStartTrackingBreakpoints",
				"stepResumeExecution",
				"stepDataModelInitializationComplete", // super
				"stepCleanup" // super
				};
			return myLaunchSequence;
		}
		// Any group other than the top level gets null, because this sequence defines no nested
		// groups.
		return null;
	}

	@Execute
	public void stepInitializeFinalLaunchSequenceBa(RequestMonitor requestMonitor) {
		fTracker = new DsfServicesTracker(BASEPlugin.getBundleContext(), fSession.getId());

		// Both backends are looked up whatever the target. Only the one that matches the
		// deployment target is checked below, and the other may be null.
		simulatorBackend = fTracker.getService(SimulatorBackend.class);
		jtagProxyBackend = fTracker.getService(JtagProxyBackend.class);
		lcp = new LaunchConfigurationProxy(fLaunch.getLaunchConfiguration());
		try {
			// getDeploymentTarget can throw CoreException, which is turned into the configuration
			// error below.
			if (lcp.getDeploymentTarget() == DeploymentTarget.SIMULATOR) {
				if (simulatorBackend == null) {
					requestMonitor.setStatus(new Status(
							Status.ERROR, BASEPlugin.getPluginID(), -1,
							"Cannot obtain Beyond simulator backend service (basim startup failed?)", null));
					// The error status and done come before the return, so the sequence sees the
					// failure and the later lookups don't run.
					requestMonitor.done();
					return;
				}
			} else if (lcp.getDeploymentTarget() == DeploymentTarget.JP3PROXY) {
				if (jtagProxyBackend == null) {
					requestMonitor.setStatus(new Status(
							Status.ERROR, BASEPlugin.getPluginID(), -1,
							"Cannot obtain JTAG proxy backend service (jp3 startup failed?)", null));
					requestMonitor.done();
					return;
				}
			}
		} catch (CoreException e) {
			requestMonitor.setStatus(new Status(
					Status.ERROR, BASEPlugin.getPluginID(), -1,
					"Error in launch configuration (can't verify backend services)", null));
			requestMonitor.done();
			return;
		}

		fGDBBackend = fTracker.getService(IGDBBackend.class);
		if (fGDBBackend == null) {
			requestMonitor.setStatus(new Status(
					Status.ERROR, BASEPlugin.getPluginID(), -1,
					"Cannot obtain GDBBackend service", null));
			requestMonitor.done();
			return;
		}

		fCommandControl = fTracker.getService(IGDBControl.class);
		if (fCommandControl == null) {
			requestMonitor.setStatus(new Status(
					Status.ERROR, BASEPlugin.getPluginID(), -1, "Cannot obtain control service", null));
			requestMonitor.done();
			return;
		}

		fCommandFactory = fCommandControl.getCommandFactory();

		fProcService = fTracker.getService(IMIProcesses.class);
		if (fProcService == null) {
			requestMonitor.setStatus(new Status(
					Status.ERROR, BASEPlugin.getPluginID(), -1, "Cannot obtain process service", null));
			requestMonitor.done();
			return;
		}

		// If no connection can be created, getJtagDevice has already put an error status on the
		// monitor, and the done call below reports it.
		fGdbJtagDevice = getJtagDevice(requestMonitor);

		requestMonitor.done();
	}

	/**
	 * SIMULATOR and JP3PROXY get a BeyondGDBJtagDeviceConnection; CUSTOM_TARGET and any other
	 * value get a BeyondCustomGDBConnection. A null target makes the switch throw
	 * NullPointerException, which is caught here together with CoreException. This method sets the
	 * error status but leaves it to the caller to complete the monitor.
	 */
	protected IGDBJtagDevice getJtagDevice(RequestMonitor rm) {
		Exception exception = null;
		BeyondGDBJtagDeviceConnection connection = null;
		try {
			switch (lcp.getDeploymentTarget()) {
			case SIMULATOR:
			case JP3PROXY:
				connection = new BeyondGDBJtagDeviceConnection();
				break;
			case CUSTOM_TARGET:
			default:
				connection = new BeyondCustomGDBConnection();
			}
		} catch (NullPointerException e) {
			exception = e;
		} catch (CoreException e) {
			exception = e;
		}

		if (connection == null) {
			rm.setStatus(new Status(
					Status.ERROR, BASEPlugin.getPluginID(), -1, "Cannot create device connection object", exception));
		}
		return connection;
	}

	@Execute
	public void stepHookupRemoteTarget(RequestMonitor rm) {
		ILaunchConfiguration config = fLaunch.getLaunchConfiguration();
		try {
			// Remote hookup is on by default. When it is off, the step finishes without sending
			// anything.
			if (config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget", true)) {
				List<String> commands = new ArrayList<String>();

				// The device should be able to supply the connection string.
				// Custom connections use the custom connection string from the
				// launch configuration, which is also the fallback when the
				// backend has none.  Otherwise we use the legacy calling
				// sequence with IP address and port number.
				if (fGdbJtagDevice instanceof IGDBJtagConnection) {
					IGDBJtagConnection device = (IGDBJtagConnection) fGdbJtagDevice;
					if (fGdbJtagDevice instanceof BeyondCustomGDBConnection) {
						String connectionString = lcp.getCustomConnectionString();
						device.doRemote(connectionString, commands);
					} else {
						String connectionString = null;
						// The matching backend was found to be non-null during initialization, so
						// these calls are only reached on targets whose backend exists.
						if (lcp.getDeploymentTarget() == DeploymentTarget.SIMULATOR) {
							connectionString = simulatorBackend.getConnectionString();
						} else if (lcp.getDeploymentTarget() == DeploymentTarget.JP3PROXY) {
							connectionString = jtagProxyBackend.getConnectionString();
						}
						// Example: if the simulator backend has no connection string, the custom
						// string from the launch configuration is passed to doRemote instead.
						if (connectionString == null) {
							connectionString = lcp.getCustomConnectionString();
						}

						device.doRemote(connectionString, commands);
					}
				} else {
					// Legacy path for devices without IGDBJtagConnection. Missing attributes give
					// the placeholder address and port 0.
					String ipAddress = config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "unspecified-ip-address");
					int portNumber = config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 0);

					fGdbJtagDevice.doRemote(ipAddress, portNumber, commands);
				}

				queueCLICommands(commands, rm);
			} else {
				rm.done();
			}
		} catch (CoreException e) {
			rm.setStatus(new Status(
					Status.ERROR, BASEPlugin.getPluginID(), -1, "Cannot connect to remote target", e));
			rm.done();
		}
	}

	@Execute
	public void stepExecuteSystemReset(RequestMonitor rm) {
		if (lcp.isSystemResetEnabled()) {
			List<String> commands = new ArrayList<String>();
			// Beyond connections have their own system-reset command list; any other device gets
			// the generic reset.
			if (fGdbJtagDevice instanceof BeyondGDBJtagDeviceConnection) {
				((BeyondGDBJtagDeviceConnection) fGdbJtagDevice).doSystemReset(commands);
			} else {
				fGdbJtagDevice.doReset(commands);
			}
			queueCLICommands(commands, rm);
		} else {
			rm.done();
		}
	}

	@Execute
	public void stepExecutePostResetDelay(RequestMonitor rm) {
		try {
			// The delay is added only after a system reset and never for the simulator, even when
			// reset is enabled there.
			if (lcp.isSystemResetEnabled() && lcp.getDeploymentTarget() != DeploymentTarget.SIMULATOR) {
				List<String> commands = new ArrayList<String>();
				fGdbJtagDevice.doDelay(lcp.getPostResetDelay(), commands);
				queueCLICommands(commands, rm);
			} else {
				rm.done();
			}
		} catch (CoreException e) {
			rm.setStatus(new Status(
					Status.ERROR, BASEPlugin.getPluginID(), -1, "Cannot add the post-reset delay", e));
			rm.done();
		}
	}

	@Execute
	public void stepExecuteEmulatedCPUReset(RequestMonitor rm) {
		ILaunchConfiguration config = fLaunch.getLaunchConfiguration();
		try {
			if (config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.doReset", true)) {
				// Stays at 8 when setPcRegister is off or the text doesn't parse. Example: "1000"
				// is read as hex and gives 4096, while "0x1000" or an empty fallback throws
				// NumberFormatException and leaves 8.
				long pcRegister = 8;	// default start address
				if (config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.setPcRegister", false)) {
					// When no pcRegister attribute is set, the image offset text is used as the PC
					// value.
					String pcRegisterStr = config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.pcRegister",
							config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageOffset", ""));
					try {
						pcRegister = Long.parseLong(pcRegisterStr, 16);
					} catch (NumberFormatException e) {
						// swallow the exception when value is not found.  Stay at the default.
					}
				}

				List<String> commands = new ArrayList<String>();
				// Only a Beyond connection receives the parsed PC value; any other device does a
				// plain reset without it.
				if (fGdbJtagDevice instanceof BeyondGDBJtagDeviceConnection) {
					((BeyondGDBJtagDeviceConnection) fGdbJtagDevice).doReset(commands, pcRegister);
				} else {
					fGdbJtagDevice.doReset(commands);
				}
				queueCLICommands(commands, rm);
			} else {
				rm.done();
			}
		} catch (CoreException e) {
			rm.setStatus(new Status(
					Status.ERROR, BASEPlugin.getPluginID(), -1, "Cannot reset the remote target", e));
			rm.done();
		}
	}

	@Execute
	public void stepExecuteUserInitCommands1(RequestMonitor rm) {
		ILaunchConfiguration config = fLaunch.getLaunchConfiguration();
		try {
			String userCmd = config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", "");

			// Launch variables are expanded before the emptiness check, so a value that expands to
			// nothing skips the step.
			userCmd = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(userCmd);
			if (userCmd.length() > 0) {
				// Lines split on LF or CRLF, and each line becomes its own CLI command. Example:
				// "a\r\nb" gives two commands and a done count of 2, so rm completes once both
				// have been answered. Blank lines in the middle become empty commands, while
				// trailing blank lines are dropped by split.
				String[] commands = userCmd.split("\\r?\\n");
				CountingRequestMonitor crm = new CountingRequestMonitor(getExecutor(), rm);
				crm.setDoneCount(commands.length);
				for (int i = 0; i < commands.length; i++) {
					fCommandControl.queueCommand(
							new CLICommand(fCommandControl.getContext(), commands[i]),
							new DataRequestMonitor(getExecutor(), crm));
				}
			} else {
				rm.done();
			}
		} catch (CoreException e) {
			rm.setStatus(new Status(
					Status.ERROR, BASEPlugin.getPluginID(), -1, "Cannot run user defined init commands", e));
			rm.done();
		}
	}

	@Execute
	public void stepLoadImage(RequestMonitor rm) {
		ILaunchConfiguration config = fLaunch.getLaunchConfiguration();
		try {
			String imageFileName = null;
			// Image loading is on by default.
			if (config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadImage", true)) {
				// The project binary is used only when this attribute is present and true; without
				// it, the image file name attribute is used instead.
				if (config.hasAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage") &&
					config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage", true)) {
					// verifyProgramPath can throw CoreException, which ends in the "Cannot load
					// image" status.
					IPath programFile = CDebugUtils.verifyProgramPath(config);
					if (programFile != null)
						imageFileName = programFile.toOSString();
				} else {
					imageFileName = config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageFileName", "");
					if (imageFileName.length() > 0) {
						imageFileName = VariablesPlugin.getDefault().getStringVariableManager()
								.performStringSubstitution(imageFileName);
					} else {
						imageFileName = null;
					}
				}
				// This covers both an empty file name and a project binary that couldn't be
				// resolved.
				if (imageFileName == null) {
					rm.setStatus(new Status(
							Status.ERROR, BASEPlugin.getPluginID(), -1,
							"Image loading was requested but file was not specified or not found.", null));
					rm.done();
					return;
				}

				// Example: C:\work\app.bin becomes C:/work/app.bin before it is handed to GDB.
				imageFileName = imageFileName.replace("\\", "/");

				String imageOffset = config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageOffset", "");
				if (imageOffset.length() > 0) {
					// The offset is cleared for ELF files and prefixed otherwise. Example: offset
					// "1000" with app.bin gives "0x1000", but with app.elf it gives "".
					imageOffset = imageFileName.endsWith(".elf") ? "" : "0x" + config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageOffset", "");
				}

				List<String> commands = new ArrayList<String>();
				fGdbJtagDevice.doLoadImage(imageFileName, imageOffset, commands);

				queueCLICommands(commands, rm);
			} else {
				rm.done();
			}
		} catch (CoreException e) {
			rm.setStatus(new Status(
					Status.ERROR, BASEPlugin.getPluginID(), -1, "Cannot load image", e));
			rm.done();
		}
	}

	@Execute
	public void stepLoadSymbols(RequestMonitor rm) {
		// Symbols are needed only for debugging, so run mode skips this step.
		if (!deployOnly) {
			ILaunchConfiguration config = fLaunch.getLaunchConfiguration();
			try {
				if (config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadSymbols", true)) {
					String symbolsFileName = null;
					if (config.hasAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols") &&
						config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols", true)) {
						IPath programFile = CDebugUtils.verifyProgramPath(config);
						if (programFile != null)
							symbolsFileName = programFile.toOSString();
					} else {
						symbolsFileName = config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName", "");
						if (symbolsFileName.length() > 0) {
							symbolsFileName = VariablesPlugin.getDefault().getStringVariableManager()
									.performStringSubstitution(symbolsFileName);
						} else {
							symbolsFileName = null;
						}
					}

					if (symbolsFileName != null) {
						symbolsFileName = symbolsFileName.replace("\\", "/");

						String symbolsOffset = config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsOffset", "");
						if (symbolsOffset.length() > 0) {
							// Unlike the image offset, this one is prefixed with "0x" even for ELF
							// files. Example: "200" becomes "0x200".
							symbolsOffset = "0x" + symbolsOffset;
						}

						List<String> commands = new ArrayList<String>();
						fGdbJtagDevice.doLoadSymbol(symbolsFileName, symbolsOffset, commands);

						queueCLICommands(commands, rm);
					} else {
						// A requested but unresolved symbols file fails the step with the same
						// message that image loading uses.
						rm.setStatus(new Status(
								Status.ERROR, BASEPlugin.getPluginID(), -1,
								"Image loading was requested but file was not specified or not found.", null));
						rm.done();
					}
				} else {
					rm.done();
				}
			} catch (CoreException e) {
				rm.setStatus(new Status(
						Status.ERROR, BASEPlugin.getPluginID(), -1, "Cannot load symbol", e));
				rm.done();
			}
		} else {
			rm.done();
		}
	}

	@Execute
	public void stepStartTrackingBreakpoints(RequestMonitor requestMonitor) {
		if (!deployOnly) {
			MIBreakpointsManager bpmService = fTracker.getService(MIBreakpointsManager.class);
			// The breakpoint target is found as an ancestor of a container context built from the
			// control context with an empty group id. The breakpoints manager then completes
			// requestMonitor itself.
			IMIContainerDMContext containerDmc = fProcService.createContainerContextFromGroupId(
					fCommandControl.getContext(),
					"");
			IBreakpoints.IBreakpointsTargetDMContext bpTargetDmc = DMContexts.getAncestorOfType(
					containerDmc, IBreakpoints.IBreakpointsTargetDMContext.class);
			bpmService.startTrackingBreakpoints(bpTargetDmc, requestMonitor);
		} else {
			requestMonitor.done();
		}
	}

	@Execute
	public void stepSetupPC(RequestMonitor rm) {
		ILaunchConfiguration config = fLaunch.getLaunchConfiguration();
		try {
			// Unlike stepExecuteEmulatedCPUReset, the PC text is passed to the device as it
			// stands, without hex parsing or a "0x" prefix. It also falls back to the image
			// offset, and it runs in run mode too.
			if (config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.setPcRegister", false)) {
				String pcRegister = config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.pcRegister",
						config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageOffset", ""));
				List<String> commands = new ArrayList<String>();
				fGdbJtagDevice.doSetPC(pcRegister, commands);

				queueCLICommands(commands, rm);
			} else {
				rm.done();
			}
		} catch (CoreException e) {
			rm.setStatus(new Status(
					Status.ERROR, BASEPlugin.getPluginID(), -1, "Cannot set program counter", e));
			rm.done();
		}
	}

	@Execute
	public void stepSetupStopAt(RequestMonitor rm) {
		if (!deployOnly) {
			ILaunchConfiguration config = fLaunch.getLaunchConfiguration();
			try {
				// Stop-at is off by default. When it is on with no location set, the empty string
				// is handed to doStopAt.
				if (config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.setStopAt", false)) {
					String stopAt = config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.stopAt", "");
					List<String> commands = new ArrayList<String>();
					fGdbJtagDevice.doStopAt(stopAt, commands);

					queueCLICommands(commands, rm);
				} else {
					rm.done();
				}
			} catch (CoreException e) {
				rm.setStatus(new Status(
						Status.ERROR, BASEPlugin.getPluginID(), -1, "Cannot run the stop script", e));
				rm.done();
			}
		} else {
			rm.done();
		}
	}

	@Execute
	public void stepExecuteUserInitCommands2(RequestMonitor rm) {
		ILaunchConfiguration config = fLaunch.getLaunchConfiguration();
		try {
			String userCmd = config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.runCommands", "");
			// The emptiness check comes before variable expansion here. So text that expands to
			// nothing still splits into one empty command, and rm waits for GDB to answer it.
			if (userCmd.length() > 0) {
				userCmd = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(userCmd);
				String[] commands = userCmd.split("\\r?\\n");
				CountingRequestMonitor crm = new CountingRequestMonitor(getExecutor(), rm);
				crm.setDoneCount(commands.length);
				for (int i = 0; i < commands.length; i++) {
					fCommandControl.queueCommand(
							new CLICommand(fCommandControl.getContext(), commands[i]),
							new DataRequestMonitor(getExecutor(), crm));
				}
			} else {
				rm.done();
			}
		} catch (CoreException e) {
			rm.setStatus(new Status(
					Status.ERROR, BASEPlugin.getPluginID(), -1, "Cannot run user defined run commands", e));
			rm.done();
		}
	}

	@Execute
	public void stepResumeExecution(RequestMonitor rm) {
		ILaunchConfiguration config = fLaunch.getLaunchConfiguration();
		try {
			// In run mode the target is always continued, whatever setResume says.
			if (deployOnly || config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.setResume", false)) {
				List<String> commands = new ArrayList<String>();
				fGdbJtagDevice.doContinue(commands);
				if (!deployOnly) {
					queueCLICommands(commands, rm);
				} else {
					// In run mode the step completes right away instead of waiting for GDB to
					// answer the continue.
					queueCLICommandsNoMonitor(commands);
					rm.done();
				}
			} else {
				rm.done();
			}
		} catch (CoreException e) {
			rm.setStatus(new Status(
					Status.ERROR, BASEPlugin.getPluginID(), -1, "Cannot resume the remote target", e));
			rm.done();
		}
	}

	/**
	 * Disposes the tracker of stepInitializeFinalLaunchSequenceBa, then the parent's.
	 */
	@Override
	@Execute
	public void stepCleanup(RequestMonitor rm) {
		// Disposes the tracker that the initialization step created before the parent's cleanup
		// runs.
		fTracker.dispose();
		super.stepCleanup(rm);
	}

	/**
	 * The strings are joined with no separator, e.g. ["a", "b"] gives "ab". An empty collection
	 * gives null, but both callers check for emptiness first.
	 */
	private String composeCommand(Collection<String> commands) {
		if (commands.isEmpty())
			return null;
		StringBuffer sb = new StringBuffer();
		Iterator<String> it = commands.iterator();
		while (it.hasNext())
			sb.append(it.next());
		return sb.toString();
	}
}
