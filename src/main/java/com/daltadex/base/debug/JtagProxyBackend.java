/*
 * DSF service that starts the external jp3 JTAG proxy process and decides from its console output
 * whether it came up. initialize runs base initialization first, then a two-step sequence: a
 * background job stores the console configuration on the launch and starts jp3 with retries, and
 * then the service registers itself. Each attempt picks a free port, builds the command line and
 * listens on stdout and stderr. streamAppended collects the text in readOutput, and processOutput
 * sets volatile flags that verifyJp3Startup polls from the job thread. shutdown terminates the
 * process and unregisters the service.
 */
package com.daltadex.base.debug;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.config.ConsoleConfig;
import com.daltadex.base.launch.BaLaunch;
import com.daltadex.base.launch.LaunchConfigurationProxy;
import com.daltadex.base.launch.LaunchUtilities;
import com.daltadex.base.tool.tools.Tool;
import com.daltadex.base.tool.tools.ToolID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.concurrent.Sequence.Step;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.utils.spawner.ProcessFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;

public class JtagProxyBackend extends BeyondBackend implements IStreamListener {
	
	private JtagProxyRuntimeProcess jp3Process;

	private final BaLaunch launch;

	public JtagProxyBackend(DsfSession session, ILaunchConfiguration launchConfig, ILaunch launch) {
		super(session, launchConfig);
		jp3Process = null;
		this.launch = (BaLaunch) launch;
		readOutput = null;
	}
	
	@Override
	public void initialize(final RequestMonitor rm) {
		// Base initialization must succeed first; if it fails, rm receives that failure and
		// doInitialize never runs.
		super.initialize(new RequestMonitor(getExecutor(), rm) {
			@Override
			protected void handleSuccess() {
				doInitialize(rm);
			}
		});
	}

	private void doInitialize(final RequestMonitor rm) {

		Step[] initializeSteps = new Step[] {
				new Step() {
					@Override
					public void execute(final RequestMonitor rqm) {
						// Starting jp3 and polling it can block for up to 12 seconds per attempt,
						// so this runs in a Job instead of on the DSF executor thread. rqm is
						// completed from the job thread, with an error status if the launch
						// failed, which makes the sequence roll back.
						Job launchJp3Job = new Job("Starting Beyond JTAG proxy (jp3)") {
							@Override
							protected IStatus run(IProgressMonitor monitor) {
								try {
									setupConsole();
									jp3Process = launchJp3();
								} catch (CoreException e) {
									rqm.setStatus(e.getStatus());
								}
								// The job itself always returns OK; a failure is reported only
								// through rqm.
								rqm.done();
								return Status.OK_STATUS;
							}
						};
						launchJp3Job.schedule();
					}

					@Override
					public void rollBack(RequestMonitor rqm) {
						// Runs when a later step fails; it stops jp3 only if the first step
						// actually started it.
						if (jp3Process != null) {
							try {
								jp3Process.terminate();
							} catch (DebugException e) {
								BASEPlugin.logError(e);
							}
						}
						rqm.done();
					}
				},

				// Make jp3 terminate together with the rest of this debug session
				new Step() {
					@Override
					public void execute(RequestMonitor rqm) {
						// Registration happens only after jp3 is confirmed up, so service-tracker
						// lookups, such as the shutdown sequence's, find this service only once
						// there is a process to stop.
						register(new String[] { JtagProxyBackend.class.getName() }, new Hashtable<String, String>());
						rqm.done();
					}
				},
		};

		Sequence startupSequence = new Sequence(getExecutor(), rm) {
			@Override
			public Step[] getSteps() {
				return initializeSteps;
			}
		};

		// The sequence completes rm on success or failure of either step.
		getExecutor().execute(startupSequence);
	}

	private void setupConsole() {
		LaunchConfigurationProxy lcp = new LaunchConfigurationProxy(getLaunchConfiguration());
		ConsoleConfig cc = lcp.getConsoleFromProperties();
		launch.setConsoleConfig(cc);
	}

	/* make open output process, scan contents of output for string that confirms
	 * process start. Abort process and retry multiple times.
	 */
	private JtagProxyRuntimeProcess launchJp3() throws CoreException {
		return launchJp3(3);
	}

	/**
	 * Tries up to retries times and returns the first successful process. An attempt that saw the
	 * "no devices" output stops the loop, since retrying would not change that. After all attempts
	 * fail, the last exception is rethrown.
	 */
	private JtagProxyRuntimeProcess launchJp3(int retries) throws CoreException {
		final Tool jp3 = LaunchUtilities.getAppropriateTool(getLaunchConfiguration(), ToolID.JP3);
		if (jp3 != null) {
			CoreException lastCoreException = null;
			for (int i=0; i<retries; i++) {
				try {
					return launchJp3(jp3);
				} catch (CoreException e) {
					BASEPlugin.logError("Error starting jtag proxy.",e);	
					lastCoreException = e;
					if (startupFailed) {
						break; // Don't retry if startup actively failed.
					}
				}
			}
			throw lastCoreException;
		} else {
			throw new CoreException(
					new Status(
							IStatus.ERROR,
							BASEPlugin.getPluginID(), 
							"Beyond JTAG proxy (jp3) not detected."
					)
			);
		}
	}

	/**
	 * Written by processOutput on stream-listener threads and polled by verifyJp3Startup on the
	 * job thread, hence volatile; each goes only from false to true.
	 */
	private volatile boolean startupSucceded = false;
	private volatile boolean startupFailed = false;
	private volatile boolean jp3Starting = false;

	/**
	 * Adds -u1 only when the boolean attribute is true; an unreadable attribute counts as false.
	 */
	private void addUartParam(List<String> commandList) {
		boolean useUart=false;
		try {
			useUart = getLaunchConfiguration().getAttribute("com.daltadex.base.launch.device.config.jtagproxy.uart", useUart);
		} catch (CoreException e) {}
		if (useUart)
			commandList.add("-u1");
	}
	
	private void addOptionalJp3Params(List<String> commandList) {
		String jp3ParamLine="";
		try {
			jp3ParamLine = getLaunchConfiguration().getAttribute("com.daltadex.base.launch.device.config.jtagproxy.parameters", jp3ParamLine);
		} catch (CoreException e) {}
		
		if (jp3ParamLine!=null && !jp3ParamLine.isEmpty()) {
			// Each token of the free-form parameter string gets Eclipse variable substitution; if
			// substitution fails, the raw token is passed instead.
			List<String> args = LaunchUtilities.tokenizeArguments(jp3ParamLine);
			for (String arg : args) {
				String substitudedArg;
				try {
					substitudedArg = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(arg);
				} catch (CoreException e) {
					substitudedArg = arg;
					e.printStackTrace();
				}
				commandList.add(substitudedArg);
			}
		}
	}
	
	private JtagProxyRuntimeProcess launchJp3(Tool jp3) throws CoreException {
		final List<String> commandList = new ArrayList<String>();
		JtagProxyRuntimeProcess runtimeProcess=null;
		try {
			port = LaunchUtilities.findFreePort();
			// A negative port means no free port was found.
			if (port<0) {
				throw new CoreException(
						new  Status(
								IStatus.ERROR,
								BASEPlugin.getPluginID(),
								"Could not get free port."
						)
				);
			}

			setConnectionString("jtag://localhost:" + port.toString()); 

			commandList.add(jp3.getFile().getAbsolutePath());
			commandList.add("jtagkey");
			commandList.add(getConnectionString());
			
			addUartParam(commandList);
			addOptionalJp3Params(commandList);
	
			// A fresh buffer per attempt means the error message shows only this attempt's output.
			readOutput = new StringBuffer();

			Process process =  ProcessFactory.getFactory().exec(commandList.toArray(new String[0]));

			runtimeProcess = new JtagProxyRuntimeProcess(launch, process, "jtag proxy", null);
			IStreamsProxy sProxy = runtimeProcess.getStreamsProxy();
			sProxy.getOutputStreamMonitor().addListener(this);
			sProxy.getErrorStreamMonitor().addListener(this);
			// Output written before the listeners were attached is already held by the monitors,
			// so it is scanned directly; otherwise an early ready line could be missed.
			processOutput(sProxy.getOutputStreamMonitor().getContents());
			processOutput(sProxy.getErrorStreamMonitor().getContents());

			if (!verifyJp3Startup(runtimeProcess)) {
				runtimeProcess.terminate();
				String message;
				// The message depends on how far jp3 got. With no "JTAG protocol via" line, the
				// process never started. A "no devices" line means the adapter was not found.
				// Otherwise jp3 started but never printed the ready line.
				if (!jp3Starting) {
					message="Could not START JTAG proxy.\nCheck that all required libraries are properly installed.";
				} else if (startupFailed) {
					message="Could not find JTAG proxy.\nCheck that JTAG interface is properly connected to PC.";
				} else {
					message="Could not connect JTAG proxy to device.\nCheck that device is properly connected to JTAG interface and turned on.";
				}
				if (readOutput.length()!=0) {
					message += "\n\nJTAG proxy says:\n" + readOutput.toString();
				}
				throw new CoreException(
						new Status(
								IStatus.ERROR, 
								BASEPlugin.getPluginID(),
								message
						)
				);
				
			}
		} catch (IOException e) {
			throw new CoreException(
					new Status(
							IStatus.ERROR, 
							BASEPlugin.getPluginID(),
							"Error occured starting Beyond JTAG proxy",
							e
					)
			);
		} finally {
			// The listeners are removed on every path, so later output no longer changes the
			// flags; on success the returned process keeps running.
			if (runtimeProcess!=null && runtimeProcess.getStreamsProxy()!=null && runtimeProcess.getStreamsProxy().getOutputStreamMonitor()!=null) {
				runtimeProcess.getStreamsProxy().getOutputStreamMonitor().removeListener(this);
				runtimeProcess.getStreamsProxy().getErrorStreamMonitor().removeListener(this);
			}
		}
		return runtimeProcess;
	}

	private boolean verifyJp3Startup(JtagProxyRuntimeProcess rp) throws CoreException {
		// 240 polls at 50 ms give at most 12 seconds. Each poll checks process exit first, then
		// active failure, then success.
		for (int i=0; i<12*20; i++) { // 12*20 => wait max for 12sec
			if (rp.isTerminated()) {
				BASEPlugin.logError("jp3 proxy process is terminated. Startup failed.");
				return false;
			}

			if (startupFailed) {
				BASEPlugin.logError("jp3 startup actively failed.");
				if (!rp.isTerminated())
					rp.terminate();
				return false;
			}

			if (startupSucceded) {
				return true;
			}

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				BASEPlugin.logError("jp3 startup interrupted.");
				e.printStackTrace();
				if (!rp.isTerminated())
					rp.terminate();
				return false;
			}
		}

		BASEPlugin.logError("jp3 startup timed out.");
		return false; // timeout.
	}

	private volatile StringBuffer readOutput = null;
	private Integer port;
	
	@Override
	public void streamAppended(String text, IStreamMonitor monitor) {
		// Appends the chunk and rescans all text gathered so far, so a line split across two
		// chunks still matches.
		readOutput.append(text);
		processOutput(readOutput.toString());
	}

	/**
	 * The service is unregistered and rm completed even if terminating jp3 fails.
	 */
	public void shutdown(final RequestMonitor rm) {
		if (jp3Process!=null) {
			try {
				jp3Process.terminate();
			} catch (DebugException e1) {
				BASEPlugin.logError("Can't shutdown jtag proxy ",e1);
			}
		}

		unregister();

		rm.done();
	}
		
	private static Pattern jp3readyPattern     = Pattern.compile("debugging using jtag://(.+):(\\d+)");
	private static Pattern jp3RunningPattern   = Pattern.compile("jp3: JTAG protocol via");
	private static Pattern jp3NoDevicesPattern = Pattern.compile("(No devices found)|(No supported ftdi)");

	/**
	 * Synchronized because the stream-listener threads and the launching thread all call it. A "no
	 * devices" match also sets jp3Starting, so the failure message reports a missing adapter
	 * rather than a process that never started.
	 */
	private synchronized boolean processOutput(String proxyRunOutput) {
		if (startupSucceded) {
			return true;
		}
		
		if (proxyRunOutput==null || proxyRunOutput.isEmpty()) {
			return false;
		}

		if (!jp3Starting) {
			Matcher startMatcher = jp3RunningPattern.matcher(proxyRunOutput);
			if (startMatcher.find()) {
				jp3Starting = true;
			}
		}

		if (!startupFailed) {
			Matcher noDevMatcher = jp3NoDevicesPattern.matcher(proxyRunOutput);
			if (noDevMatcher.find()) {
				startupFailed = true;
				jp3Starting = true;
			}
		}
		
		if (!startupSucceded) {
			Matcher matcher = jp3readyPattern.matcher(proxyRunOutput);
			if (matcher.find() && matcher.group(2).equalsIgnoreCase(port.toString())) {
				startupSucceded = true;
				return true;
			}
		}
		
		return false;
	}
}
