package com.daltadex.base.debug;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.config.ConsoleConfig;
import com.daltadex.base.config.ProjectPropertiesProxy;
import com.daltadex.base.config.system.SystemConfig;
import com.daltadex.base.launch.BaLaunch;
import com.daltadex.base.launch.LaunchConfigurationProxy;
import com.daltadex.base.launch.LaunchUtilities;
import com.daltadex.base.runtime.datamodel.BasimCountersData;
import com.daltadex.base.runtime.datamodel.ExecutionStateData;
import com.daltadex.base.runtime.datamodel.SessionDataManager;
import com.daltadex.base.runtime.datamodel.TraceProfileData;
import com.daltadex.base.tool.basim.BasimConfigurator;
import com.daltadex.base.tool.basim.comm.BasimCommunicator;
import com.daltadex.base.tool.basim.comm.BasimCountersCommand;
import com.daltadex.base.tool.basim.comm.BasimCountersDMEvent;
import com.daltadex.base.tool.basim.comm.BasimCountersResponse;
import com.daltadex.base.tool.basim.comm.BasimExecutionStateResponse;
import com.daltadex.base.tool.basim.comm.BasimInfoDbgchnResponse;
import com.daltadex.base.tool.basim.comm.BasimInfoResponse;
import com.daltadex.base.tool.basim.comm.BasimInfoRs232StatusResponse;
import com.daltadex.base.tool.basim.comm.BasimInfoRs232chnResponse;
import com.daltadex.base.tool.basim.comm.BasimInfoSimulatorResponse;
import com.daltadex.base.tool.basim.comm.BasimProfileCommand;
import com.daltadex.base.tool.basim.comm.BasimProfileDMEvent;
import com.daltadex.base.tool.basim.comm.BasimProfileResponse;
import com.daltadex.base.tool.basim.comm.BasimTerminatedResponse;
import com.daltadex.base.tool.basim.comm.BasimTerminationDMEvent;
import com.daltadex.base.tool.basim.comm.ExecutionStateDMEvent;
import com.daltadex.base.tool.basim.comm.IBasimResponse;
import com.daltadex.base.tool.basim.comm.IBasimResponseListener;
import com.daltadex.base.tool.tools.BasimTool;
import com.daltadex.base.tool.tools.ToolID;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.utils.spawner.ProcessFactory;
import org.eclipse.cdt.utils.spawner.Spawner;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * This class provides a Backend that launches and controls a simulator. 
 */
public class SimulatorBackend extends BeyondBackend implements IBasimResponseListener
{
	/** The simulator process */
	private Process simulatorProcess = null;

	/**
	 * Set from communicator callbacks on another thread and polled by verifyBasimStartup, hence
	 * volatile.
	 */
	private volatile boolean startupSucceded = false;
	/**
	 * Set when the debug URL reported by the simulator does not match, or when the simulator
	 * reports termination.
	 */
	private volatile boolean startupFailed = false;
	private final BaLaunch launch;
	
	/** Console configuration */
	private ConsoleConfig consoleConfig;
	
	/** The communicator */
	private BasimCommunicator communicator;
	
	/** Contains the last simulator state data */
	private BasimCountersData cachedSimulatorStateData = null;
	
	/**
	 * Pending state requests, fulfilled as soon as the counters update
	 */
	private final LinkedList<DataRequestMonitor<BasimCountersData>> pendingSimulatorStateRequests =
			new LinkedList<DataRequestMonitor<BasimCountersData>>();
		
	
	public SimulatorBackend(DsfSession session, ILaunchConfiguration launchConfig, ILaunch launch)
	{
		super(session, launchConfig);
		this.launch = (BaLaunch)launch;
	}
	
	@Override
	public void initialize(final RequestMonitor rm)
	{
		// call the super
		super.initialize(
			new RequestMonitor(getExecutor(), rm) { 
				@Override
				protected void handleSuccess() { doInitialize(rm); } });
	}

	/**
	 * Do the rest of the initialization
	 * 
	 * @param rm the request monitor to mark done
	 */
	private void doInitialize(final RequestMonitor rm)
	{
		// The steps run in order: launch and verify the simulator, then register the service. A
		// failure rolls back by killing the process.
		Sequence.Step[] initializeSteps = new Sequence.Step[]
        {
	        // start the simulator process
			new Sequence.Step() {
			@Override
            public void execute(final RequestMonitor rqm)
            {
				// Runs in a job because startup verification blocks for up to about 10 seconds.
				new Job("Start Beyond BA simulator (basim)")
				{
					@Override
					protected IStatus run(IProgressMonitor monitor)
					{
						try
						{
							simulatorProcess = launchBasim();
						}
						catch (CoreException e)
						{
							// A failure is reported through the monitor's status so the sequence
							// rolls back; the job still returns OK.
							rqm.setStatus(e.getStatus());
						}
						// The monitor must be completed on every path, or the startup sequence
						// never finishes.
						rqm.done();
						return Status.OK_STATUS;
					}
				}.schedule();
            }
			@Override
            public void rollBack(final RequestMonitor rqm)
            {
				if (simulatorProcess != null)
				{
					abortProcess(simulatorProcess);
				}
				rqm.done();
            }
			},
			new Sequence.Step() {
			@Override
            public void execute(final RequestMonitor rqm)
            {
				register(new String[]{SimulatorBackend.class.getName()}, new Hashtable<String,String>());
				rqm.done();
			}
			} };

		// Create the sequence and execute it.
		Sequence startupSequence = new Sequence(getExecutor(), rm) {
			@Override
			public Step[] getSteps() {
				return initializeSteps;
			}
		};
		getExecutor().execute(startupSequence);
	}
	
	/**
	 * Start the Beyond BA simulator (basim).
	 * 
	 * @return The simulator process
	 */
	private Process launchBasim() throws CoreException
	{
		Process process = null;
		BasimTool basim = (BasimTool)LaunchUtilities.getAppropriateTool(this.getLaunchConfiguration(), ToolID.BASIM);
		
		if (basim != null)
		{
			List<String> commandList = new ArrayList<String>();
			
			try
	        {
				commandList.add(basim.getFile().getAbsolutePath());
				// The -f option takes the config file. Building that file also sets the connection
				// string that the startup check compares against.
				commandList.add("-e");
				commandList.add("-f");
				commandList.add(getSimCfgAndSetDebugUrl().getAbsolutePath());
								
				simulatorProcess = ProcessFactory.getFactory().exec(
					commandList.toArray(new String[0]));
				
				if (simulatorProcess != null)
				{
					// setup the communicator and add the process to the launch
					setupCommunicator(simulatorProcess);
					launch.addProcess(new SimulatorRuntimeProcess(launch, simulatorProcess, "simulator", null, communicator));

					// start the communicator
					startCommunicator();
					
					// verify the startup
					verifyBasimStartup(simulatorProcess);
				}
				
				// return the process
				process = simulatorProcess;
	        }
			catch (IOException e)
	        {
		        throw new CoreException(new Status(IStatus.ERROR, BASEPlugin.getPluginID(), "Error occured starting Beyond BA simulator: ", e));
	        }
		}
		else
		{
			throw new CoreException(new Status(IStatus.ERROR, BASEPlugin.getPluginID(), "Beyond BA simulator (basim) not detected."));
		}
		return process;
	}
	
	/**
	 * Set-up the communicator that controls the simulator's IO.
	 * 
	 * @param process the simulator process.
	 */
	private void setupCommunicator(final Process process)
	{
		if (process != null)
		{
			communicator = new BasimCommunicator(process);
			communicator.registerResponseListener(BasimInfoResponse.class, this);
	        communicator.registerResponseListener(BasimInfoDbgchnResponse.class, this);
	        communicator.registerResponseListener(BasimInfoRs232chnResponse.class, this);
	        communicator.registerResponseListener(BasimInfoRs232StatusResponse.class, this);
	        communicator.registerResponseListener(BasimExecutionStateResponse.class, this);
	        communicator.registerResponseListener(BasimTerminatedResponse.class, this);
	        communicator.registerResponseListener(BasimInfoSimulatorResponse.class, this);
	        communicator.registerResponseListener(BasimCountersResponse.class, this);
	        communicator.registerResponseListener(BasimProfileResponse.class, this);
		}
	}
	
	/**
	 * Start the communicator
	 */
	private void startCommunicator()
	{
		communicator.go();
	}

	/**
	 * Get the simulator's communicator.
	 * 
	 * @return The {@link BasimCommunicator}.
	 */
	public BasimCommunicator getCommunicator()
	{
		return communicator;
	}
	
	/**
	 * @return true if the simulator process is running, false if not.
	 */
	public boolean isSimulatorRunning()
	{
		// is the simulator process running?
		boolean hasStarted = simulatorProcess != null;
		if (hasStarted)
		{
			// This compares the runtime class against Spawner; if it is not assignable, the
			// process is treated as running.
			if (simulatorProcess.getClass().isAssignableFrom(Spawner.class))
			{
				return ((Spawner)simulatorProcess).isRunning();
			}
			else
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean hasStartupFailed()
	{
		return startupFailed;
	}
	
	public boolean hasStartupSucceded()
	{
		return startupSucceded;
	}
	
	/**
	 * Retrieve the console configuration.
	 * 
	 * @return The console configuration if the simulator is running, null otherwise
	 */
	public ConsoleConfig getConsoleConfiguration()
	{
		// The console config is exposed only while the simulator is alive.
		if (isSimulatorRunning())
		{
			return consoleConfig;
		}
		
		return null;
	}
	
	/**
	 * Verify that the Beyond BA simulator (basim) has started up successfully.
	 * 
	 * @param process process to verify
	 * @throws CoreException if the simulator hasn't started up successfully or if the simulator startup couldn't be verified.
	 */
	private void verifyBasimStartup(final Process process) throws CoreException
	{
		// Polls 100 times at 100 ms, which is about 10 seconds, for a debug channel response. On
		// timeout the process is killed and an error is thrown.
		int trials = 100;
		while (trials > 0)
		{
			// Failure is checked before success, so a termination or URL mismatch wins over a
			// success that arrives at the same time.
			if (startupFailed)
			{
				// terminate
				if (isSimulatorRunning())
				{
					abortProcess(process);
				}
				throw new CoreException(new Status(IStatus.ERROR, BASEPlugin.getPluginID(), "Could not start/connect Beyond BA simulator."));
			}
			
			if (startupSucceded)
			{
				return;
			}
			
			// wait
			try
            {
	            Thread.sleep(100);
	            trials--;
            }
            catch (InterruptedException e)
            {
	            e.printStackTrace();
	    		if (isSimulatorRunning())
				{
					abortProcess(process);
				}
	    		throw new CoreException(new Status(IStatus.ERROR, BASEPlugin.getPluginID(), "Beyond BA simulator startup interrupted."));
            }
		}
		
		abortProcess(process);
		throw new CoreException(new Status(IStatus.ERROR, BASEPlugin.getPluginID(), "Could not verify startup of Beyond BA simulator."));
	}
	
	/**
	 * Retrieve the matching simulator config and search for the debug channel
	 * 
	 * @return the simulator cfg matching the console configuration
	 *  
	 * @exception IOException failure during reading file
	 * @exception CoreException failure during reading file
	 */
	private File getSimCfgAndSetDebugUrl() throws IOException, CoreException
	{
		// we need the configuration mode and console
		LaunchConfigurationProxy lcp = new LaunchConfigurationProxy(getLaunchConfiguration());

		// retrieve the matching simulator cfg template depending on the launch configuration
		switch (lcp.getSimulatorConfigurationMode())
		{
			// Modes: AUTOMATIC builds a config from project settings; CFG_TEMPLATE patches a user
			// template; CFG_AS_IS uses the user's file unchanged.
			case AUTOMATIC:
				// create a matching simulator cfg
				return getPatchedSimCfg(null);
				
			case CFG_TEMPLATE:
				{
					File template = lcp.getSimulatorCfgTemplate();
					
					if (template == null)
					{
						throw new CoreException(new Status(IStatus.ERROR, BASEPlugin.getPluginID(), "Could not read template Beyond BA simulator configuration specified in launch configuration."));
					}
					return getPatchedSimCfg(template);
				}
				
			case CFG_AS_IS:
				return getOriginalSimCfg(lcp);
		}
		// Reached only for a mode not handled above; the caller would then fail on a null file.
		return null;
	}
	
	private File getOriginalSimCfg(final LaunchConfigurationProxy lcp) throws CoreException, IOException
	{
		File cfgFile = lcp.getSimulatorCfgTemplate();

		if (cfgFile == null)
		{
			throw new CoreException(new Status(IStatus.ERROR, BASEPlugin.getPluginID(), "Could not read Beyond BA simulator configuration specified in launch configuration."));			
		}
		
		// we do need to extract the connection string
		BasimConfigurator simConfigurator = new BasimConfigurator(null);
		
		// set the debugger URL for the connection string
		String dbgUrl = simConfigurator.getDebuggerUrl(cfgFile);
		// In this mode consoleConfig is not set, so getConsoleConfiguration returns null.
		setConnectionString(dbgUrl);

		return cfgFile;
	}

	private File getPatchedSimCfg(final File template) throws IOException, CoreException
	{
		// get the port for the debugger connection
		Integer port = LaunchUtilities.findFreePort();
		// A negative port means no free port was found.
		if (port.intValue() < 0)
		{
			throw new CoreException(new Status(IStatus.ERROR, BASEPlugin.getPluginID(), "Could not get free port."));
		}
		
		// set the debugger URL for the connection string and the debug data model
		setConnectionString("jtag://localhost:" + port.toString());
		
		// we do need a console configuration
		ProjectPropertiesProxy ppp = new ProjectPropertiesProxy(getLaunchConfiguration());
		SystemConfig sysConfig = ppp.getSystemConfig();
		LaunchConfigurationProxy lcp = new LaunchConfigurationProxy(getLaunchConfiguration());
		consoleConfig = lcp.getConsoleFromProperties();
		
		// create the sim cfg file
		BasimConfigurator simConfigurator;
		if (template == null)
		{
			simConfigurator = new BasimConfigurator();
		}
		else
		{
			simConfigurator = new BasimConfigurator(template);
		}
		
		// patch the derived simulator configuration
		simConfigurator.setDebuggerURL(getConnectionString());
		simConfigurator.apply(sysConfig);
		simConfigurator.apply(consoleConfig);
		// The launch keeps the console config so that PuTTYBackend can read the console arguments
		// from it.
		launch.setConsoleConfig(consoleConfig);
		
		// create a temporary config file
		File simCfg = simConfigurator.writeConfiguration();
		if (simCfg == null)
		{
			// TODO: Make translateable
			throw new CoreException(new Status(IStatus.ERROR, BASEPlugin.getPluginID(), "Creating project specific BA simulator configuration failed."));			
		}

		// return the temporary file
		return simCfg;
	}
	
	@Override
	public void shutdown(final RequestMonitor rm)
	{
		if (simulatorProcess != null)
		{
			abortProcess(simulatorProcess);
		}
		
		unregister();
		rm.done();
	}

	
	/**
	 * Gracefully kill the process.
	 * 
	 * @param p The process to kill
	 */
	private static void abortProcess(final Process p)
	{
		if (p instanceof Spawner)
		{
			Spawner s = (Spawner)p;
			OutputStreamWriter output = new OutputStreamWriter(s.getOutputStream());
			try
            {
	            // Sends three quit commands to the simulator's stdin and allows 100 ms before the
	            // wait and forced destroy.
	            output.write("q\nq\nq\n");
	            output.flush();
	            try
                {
	                Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
					// don't print a message here
                }
            }
            catch (IOException e)
            {
	            BASEPlugin.logError(e);
            }
			finally
			{
				try
                {
					// Always runs, so the process is destroyed even when writing the quit commands
					// fails.
					LaunchUtilities.waitAndDestroy(s);
	                output.close();
                }
                catch (IOException e)
                {
					BASEPlugin.logError(e);
                }
			}
		}
		else
		{
			p.destroy();
		}
	}

	/**
	 * @return the simulatorProcess
	 */
	public Process getProcess()
	{
		return simulatorProcess;
	}
	
	
	
	/**
	 * Called by the simulator communicator on any received simulator IPC message
	 * 
	 * @param response a response from the Beyond BA simulator (basim)
	 * 
	 * @see IBasimResponseListener#handleBasimResponse(IBasimResponse)
	 */
	@Override
	public void handleBasimResponse(final IBasimResponse response)
	{
		// Dispatch compares exact classes, so subclasses of these responses are ignored.
		if (response.getClass() == BasimInfoDbgchnResponse.class)
		{
			processDebugChannelResponse((BasimInfoDbgchnResponse) response);
		}
		else if (response.getClass() == BasimCountersResponse.class)
		{
			
			dispatchCounters((BasimCountersResponse) response);
		}
		else if (response.getClass() == BasimProfileResponse.class)
		{
			dispatchProfile((BasimProfileResponse) response);
		}
		else if (response.getClass() == BasimExecutionStateResponse.class)
		{
			dispatchExecutionStateResponse((BasimExecutionStateResponse) response);
		}
		else if (response.getClass() == BasimTerminatedResponse.class)
		{
			dispatchLaunchTermination();
			// Termination also marks startup as failed, so a simulator that exits during
			// verification aborts the launch.
			startupFailed = true;
		}
		else if (response.getClass() == BasimInfoSimulatorResponse.class)
		{
			// Only a simulator waiting to terminate ends the whole launch; other info responses
			// are ignored.
			if (((BasimInfoSimulatorResponse) response).isTerminationWait())
			{
				try
				{
					launch.terminate();
				}
				catch (DebugException e)
				{
					BASEPlugin.logError("Error terminating dsf launch: ", e);
				}
			}
		}
	}
	
	private void processDebugChannelResponse(BasimInfoDbgchnResponse response)
	{
		// filter received data and check debug connection; a sim.cfg used as is may name no
		// debug URL, which fails the check
		if (getConnectionString() != null && getConnectionString().equalsIgnoreCase(response.getDebugUrl()))
		{
			startupSucceded = true;
		}
		else
		{
			startupFailed = true;
		}
	}
	
	private void dispatchLaunchTermination()
	{
		// dispatch a common data model event that propagates termination to all involved data model entities
		dispatchExecutionStateData(new ExecutionStateData(ExecutionStateData.ProgramState.TERMINATED));
		
		SimulatorDMContext context = new SimulatorDMContext(getSession());
		// Sends a termination event on top of the TERMINATED execution state, which is stored
		// first.
		getSession().dispatchEvent(new BasimTerminationDMEvent(context), getProperties());
	}

	/**
	 * Request simulator counters data to be updated.
	 */
	public void requestSimulatorCountersUpdate()
	{
		// The data arrives later, through handleBasimResponse into dispatchCounters.
		communicator.queueCommand(new BasimCountersCommand());
	}
	
	/**
	 * Handle the response from the simulator (basim) for counters requests
	 * 
	 * @param response the BasimCountersResponse with the counter updates
	 */
	private synchronized void dispatchCounters(final BasimCountersResponse response)
	{
		// cache the simulator state
		cachedSimulatorStateData = new BasimCountersData(response);
		// The counters are stored in the session data manager before any waiting request or
		// listener is notified, so readers see the new data.
		BASEPlugin.getSessionDataManager().store(getSession(), cachedSimulatorStateData);
		// fulfill all pending simulator state requests
		while (!pendingSimulatorStateRequests.isEmpty())
		{
			DataRequestMonitor<BasimCountersData> rm = pendingSimulatorStateRequests.getFirst();
			// Cancelled requests are not given data.
			if (!rm.isCanceled())
			{
				rm.setData(cachedSimulatorStateData);
				rm.done();
			}
		}
		
		// generic data model event
		SimulatorDMContext context = new SimulatorDMContext(getSession());
		// The event carries only a context; listeners read the data from the session data manager.
		getSession().dispatchEvent(new BasimCountersDMEvent(context), getProperties());
	}
	
	public void requestProfileUpdate()
	{
		communicator.queueCommand(new BasimProfileCommand());
	}
	
	private synchronized void dispatchProfile(BasimProfileResponse response)
	{
		TraceProfileData traceProfile = new TraceProfileData(response);
		BASEPlugin.getSessionDataManager().store(getSession(), traceProfile);
		// generic data model event
		SimulatorDMContext context = new SimulatorDMContext(getSession());
		getSession().dispatchEvent(new BasimProfileDMEvent(context), getProperties());
	}

	/**
	 * Handle the response from the simulator (basim) for execution state changes
	 * 
	 * @param response the BasimExecutionStateResponse form the simulator
	 */
	private void dispatchExecutionStateResponse(BasimExecutionStateResponse response)
	{
    	// Only a normal completion is forwarded; other execution states produce no event.
    	if (response.isNormalCompletion())
    	{
    		dispatchExecutionStateData(new ExecutionStateData(ExecutionStateData.ProgramState.TERMINATED_SUCCESSFULLY));
    	}
	}
	
	private void dispatchExecutionStateData(ExecutionStateData data)
	{
		SessionDataManager sdm = BASEPlugin.getSessionDataManager();
		// The data is stored before the event is dispatched, so handlers find the new state.
		sdm.store(getSession(), data);
		SimulatorDMContext context = new SimulatorDMContext(getSession());
		getSession().dispatchEvent(new ExecutionStateDMEvent(context), getProperties());
	}
	
}
