/*
 * Starts a PuTTY or plink console process as part of DSF service initialization and stops it again
 * on shutdown. initialize first runs the base initialization, then doInitialize runs a two-step
 * Sequence: the first step launches the console in a background Job when the launch configuration
 * requires one and adds it to the launch, and the second registers the service. The started
 * process is kept in puTTYProcess, which rollBack, shutdown and getProcess all read.
 */
package com.daltadex.base.debug;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.config.ConsoleConfig;
import com.daltadex.base.info.console.PuTTYConsole;
import com.daltadex.base.launch.BaLaunch;
import com.daltadex.base.launch.LaunchConfigurationProxy;
import com.daltadex.base.launch.LaunchUtilities;
import com.daltadex.base.tool.tools.Tool;
import com.daltadex.base.tool.tools.ToolID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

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
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.RuntimeProcess;

/**
 * This class provides a Backend that launches and controls a console (putty). 
 *  
 */
public class PuTTYBackend extends BeyondBackend
{	
	/**
	 * Assigned from the Job thread; stays null when no console is required or when launching threw
	 * before returning.
	 */
	private Process puTTYProcess = null;
	
	private BaLaunch launch;
	LaunchConfigurationProxy lcp;
	
	public PuTTYBackend(DsfSession session, ILaunchConfiguration launchConfig, ILaunch launch)
	{
		super(session, launchConfig);
		// The cast throws ClassCastException unless the launch is a BaLaunch; launch() later reads
		// its console config.
		this.launch = (BaLaunch)launch;

		this.lcp = new LaunchConfigurationProxy(launchConfig);
	}
	
	@Override
	public void initialize(final RequestMonitor rm)
	{
		// call the super
		super.initialize(
			new RequestMonitor(getExecutor(), rm) { 
				// doInitialize runs only after the base initialization succeeds; otherwise this
				// wrapping monitor passes its status on to rm.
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
		Sequence.Step[] initializeSteps = new Sequence.Step[]
        {
	        // start the PuTTY process
			new Sequence.Step() {
			@Override
			public void execute(final RequestMonitor rqm)
			{
				if (lcp.requiresPuttyConsole())
				{
					// The launch runs in a Job outside the DSF executor; rqm.done() is called from
					// that Job on both success and failure, and a failure reaches the sequence
					// through rqm's status, since the Job itself always returns OK.
					new Job("Starting console (PuTTY)")
					{
						@Override
						protected IStatus run(IProgressMonitor monitor)
						{
							try
							{
								puTTYProcess = launch();
								if (puTTYProcess != null)
								{
									// Adding a RuntimeProcess makes the console visible in the
									// launch under the name "remote console".
									launch.addProcess(new RuntimeProcess(launch, puTTYProcess, "remote console", null));
								}
							}
							catch (CoreException e)
							{
								rqm.setStatus(e.getStatus());
							}
							rqm.done();
							return Status.OK_STATUS;
						}
					}.schedule();
				}
				else
				{
					rqm.done();
				}
			}
			@Override
			public void rollBack(final RequestMonitor rqm)
			{
				// Only stops the console if the execute step got far enough to assign the process.
				if (puTTYProcess != null)
				{
					abortProcess(puTTYProcess);
				}
				rqm.done();
			}
			},
			new Sequence.Step() {
			@Override
			public void execute(final RequestMonitor rqm)
			{
				// Registers under this class name with an empty property table so other session
				// services can look the backend up.
				register(new String[]{PuTTYBackend.class.getName()}, new Hashtable<String,String>());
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
	 * Start the console (PuTTY)
	 * 
	 */
	private Process launch() throws CoreException
	{
		Process puTTYProcess = null;
		Tool putty = getPuttyTool();
		
		if (putty != null)
		{
			List<String> commandList = new ArrayList<String>();
			
			try
	        {
		        // An IOException from resolving the executable or from exec is wrapped into a
		        // CoreException carrying the plugin ID.
		        commandList.add(putty.getFile().getAbsolutePath());
		        
		        // check for arguments
		        ConsoleConfig cc = launch.getConsoleConfig();
		        // Console arguments are added only when a console config is present and its
		        // console is a PuTTYConsole.
		        if (cc != null && cc.getConsole() instanceof PuTTYConsole)
		        {
		        	commandList.addAll(((PuTTYConsole)cc.getConsole()).getPuttyArguments());
		        }

		        // The command is the executable path followed by any PuTTYConsole arguments, e.g.
		        // [path, arg1, arg2].
		        puTTYProcess = ProcessFactory.getFactory().exec(
	        		commandList.toArray(new String[commandList.size()]));
		        
		        // A process that has already exited is rejected here with a CoreException.
		        verifyStartup(puTTYProcess);
	        }
			catch (IOException e)
	        {
		        throw new CoreException(new Status(IStatus.ERROR, BASEPlugin.getPluginID(), "Error occured starting console (PuTTY): ", e));
	        }
		}
		else
		{
			throw new CoreException(new Status(IStatus.ERROR, BASEPlugin.getPluginID(), "Console (PuTTY) not installed or not detected."));
		}
		return puTTYProcess;
	}
	
	private Tool getPuttyTool()
	{
		Tool putty = null;
		try
        {
			// plink is used instead of PuTTY when the launch configuration requires it; a
			// CoreException from the lookup is only printed, so null is returned and launch()
			// reports the console as not installed.
			if (!lcp.requiresPlink())
			{		
		        putty = LaunchUtilities.getAppropriateTool(getLaunchConfiguration(), ToolID.PUTTY);
			}
			else
			{
				putty = LaunchUtilities.getAppropriateTool(getLaunchConfiguration(), ToolID.PLINK);
			}
        }
        catch (CoreException e1)
        {
	        e1.printStackTrace();
        }
		return putty;
	}

	
	/**
	 * Verify that the process is running.
	 * 
	 * @param process process to verify
	 * @throws CoreException if the console (PuTTY) hasn't started up successfully.
	 */
	private void verifyStartup(final Process process) throws CoreException
	{
		if (!((Spawner)process).isRunning())
		{
			throw new CoreException(new Status(IStatus.ERROR, BASEPlugin.getPluginID(), "Could not start/connect console (PuTTY)."));
		}
	}
	
	@Override
	public void shutdown(final RequestMonitor rm)
	{
		// Stops the console if one was started, then unregisters and completes rm synchronously.
		if (getProcess() != null)
		{
			abortProcess(getProcess());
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
			// A Spawner is sent an interrupt first and then handed to
			// LaunchUtilities.waitAndDestroy; any other Process type is destroyed at once.
			s.interrupt();
			LaunchUtilities.waitAndDestroy(s);
		}
		else
		{
			p.destroy();
		}
	}
	

	/**
	 * @return the puTTYProcess
	 */
	public Process getProcess()
	{
		return puTTYProcess;
	}
}
