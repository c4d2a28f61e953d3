package com.daltadex.base.launch;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.config.ProjectPropertiesProxy;
import com.daltadex.base.debug.BaServicesLaunchSequence;
import com.daltadex.base.debug.setup.BaGdbDebugServicesFactory;
import com.daltadex.base.info.hw.endianness.BigEndian;
import com.daltadex.base.info.hw.endianness.Endianness;
import com.daltadex.base.info.hw.endianness.LittleEndian;
import com.daltadex.base.tool.tools.Tool;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.debug.sourcelookup.DsfSourceLookupDirector;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunchDelegate;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.launch.LaunchUtils;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * Launch delegate for BA applications: debug mode runs a full GDB/DSF debug session, run mode
 * reuses the same service startup to deploy without attaching.
 */
public class BA_DSF_LaunchDelegate extends GdbLaunchDelegate {

	/**
	 * Set only by getLaunch(); cleanupLaunch() shuts down this session, so it must be the launch
	 * passed to launch() for cleanup to reach the right session.
	 */
	protected BaLaunch fBaLaunch;
	
	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// Enable the DSF debugging activity, in case the user didn't, so that we have CDT DSF
		// debugging functionality available to use.
		LaunchUtils.enableActivity("org.eclipse.cdt.debug.dsfgdbActivity", true); //$NON-NLS-1$
		
		// Make sure the appropriate programs and properties are set in config.. 
		selectDebugger(config);

		// A null monitor becomes a no-op monitor so the helpers below never need to check for
		// null.
		IProgressMonitor progMonitor = monitor;
		if (progMonitor == null) {
			progMonitor = new NullProgressMonitor();
		}
		
		// Only debug and run modes are accepted; any other mode fails with a CoreException before
		// any session work starts.
		if (mode.equals(ILaunchManager.DEBUG_MODE))
			launchBADebugger(config, launch, progMonitor);
		else if (mode.equals(ILaunchManager.RUN_MODE))
			launchBADeploy(config, launch, progMonitor);
		else
			throw new CoreException(new Status(IStatus.ERROR, BASEPlugin.getPluginID(), 
					"Beyond BA application launcher does not support "+mode+" launch mode."));
	}

	/**
	 * Creates a service factory for the debugger installed.
	 * 
	 * @param gdbVersion The version of the gdb debugger as obtained from the GDB_VERSION attribute,
	 * or GDB_DEFAULT_VERSION if the attribute is not set.  Clients should override/supersede this method
	 * if they need to provide custom services.
	 * 
	 * @return An IDsfDebugServicesFactory appropriate for the installed debugger.
	 */
	protected IDsfDebugServicesFactory newServiceFactory(String gdbVersion) {
		return new BaGdbDebugServicesFactory(gdbVersion);
	}

	/**
	 * Aborts unless a debugger tool with an executable file was found, then saves its file name as
	 * the DSF debugger name so the GDB launch uses that binary.
	 */
	private void selectDebugger(ILaunchConfiguration config) throws CoreException
	{
		Tool gdb = LaunchUtilities.getAppropriateDebugger(config);
		if ((gdb == null) || (gdb.getFile() == null) || !gdb.getFile().canExecute())
			abort("Cannot find or launch appropriate debugger for current configuration.", null, IStatus.ERROR);
		ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();

		// Store the value of our debugger into a config work copy
		wc.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", gdb.getFile().getName());
		// doSave() writes the working copy back to the stored configuration, so the chosen
		// debugger persists beyond this launch.
		wc.doSave();
	}
	
	protected void launchBADebugger(ILaunchConfiguration config, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// Ten units in total: 1 for checks, 4 for services, 1 for control setup and 4 for final
		// initialization.
		monitor.beginTask("Launching embedded debugger session", 10);
		if (monitor.isCanceled()) {
			cleanupLaunch();
			return;
		}
		try {
			launchBADebugSession(config, launch, monitor);
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * First phase of the launch sequence: kick off the initialization of all services.
	 * 
	 * @param config The debug launch configuration.
	 * @param monitor Progress monitor passed into the {@link #launch} method.
	 * @throws CoreException
	 */
	protected void launchBADebugSession(ILaunchConfiguration config, ILaunch debugLaunch,
			IProgressMonitor monitor) throws CoreException
	{
		// Cancellation before any service starts still shuts down the session that getLaunch()
		// created.
		if (monitor.isCanceled()) {
			cleanupLaunch();
			return;
		}
		monitor.subTask("Debugging Beyond BA application on "+ getSessionTargetName(config));
		
		boolean isAttach = getIsAttach(config);
		if(!isAttach) {
			// Attach launches load no image, so there is no binary to check here.
			IPath programPath = checkBinaryDetails(config);
			// Make sure that the project target endianness matches the binary endianness
			Elf elf = null;
			try {
				// If the ELF file cannot be read, the IOException is only logged and the launch
				// goes on without the endianness check.
				elf = new Elf(programPath.toString());
				Endianness elfEndianness;
				if(elf.getAttributes().isLittleEndian())
					elfEndianness = new LittleEndian();
				else
					elfEndianness = new BigEndian();
				// Disposed before the project check so that an abort on mismatch does not leave
				// the file open.
				elf.dispose();
				ProjectPropertiesProxy ppp = ProjectPropertiesProxy.getProxy(config);
				// Endianness is compared by long name, ignoring case; a mismatch aborts the
				// launch.
				if(!ppp.getSystemConfig().getPrimaryCPU().getEndianness().getLongName().equalsIgnoreCase(elfEndianness.getLongName()))
					abort("Endianness of binary being launched does not match selected project target endianness.\n" +
							"(See project properties -> Beyond Studio -> Project target)"
							, null, IStatus.ERROR);				
			} catch (IOException e) {
				if (elf != null)
					elf.dispose();
				BASEPlugin.logError(e);
			}
		}
		monitor.worked(1);

		GdbLaunch launch = (GdbLaunch) debugLaunch;
		// Start services sequence.  This step will create and start all DSF services, but will not perform
		// any operation that would change the state of the process.
		launch.setServiceFactory(newServiceFactory(getGDBVersion(config)));
		// Passes 4 of the 10 parent units to the services sequence, which itself reports on a
		// 4-unit scale.
		IProgressMonitor subMon = new SubProgressMonitor(monitor, 4, 4);

		BaServicesLaunchSequence servicesLaunchSequence = new BaServicesLaunchSequence(
				launch.getSession(), launch, config, subMon);
		// The sequence runs on the session's DSF executor; get() blocks this launch thread until
		// it ends.
		launch.getSession().getExecutor().execute(servicesLaunchSequence);
		boolean succeed = false;
		try {
			// Wait for the sequence to finish execution.  Throws an exception if
			// there was an error within the sequence itself.  Other errors are handled
			// through the IStatus mechanism.
			servicesLaunchSequence.get();
			succeed = true;
		} catch (InterruptedException e) {
			throw new DebugException(new Status(
					IStatus.ERROR, BASEPlugin.getPluginID(), DebugException.INTERNAL_ERROR, "Interrupted Exception in dispatch thread", e)); //$NON-NLS-1$
		} catch (ExecutionException e) {
			throw new DebugException(new Status(
					IStatus.ERROR, BASEPlugin.getPluginID(), DebugException.REQUEST_FAILED, "Error in services launch sequence", e.getCause())); //$NON-NLS-1$
		} catch (CancellationException e) {
			// Launch was canceled, perform cleanup.
			return;
		} finally {
			// Any exit other than success, including a return on cancellation, shuts the session
			// down before the exception or return leaves this method.
			if (!succeed) {
				cleanupLaunch();
			}
		}
		// Cancellation between the two phases also tears the session down before GDB control is
		// initialized.
		if (monitor.isCanceled()) {
			cleanupLaunch();
			return;
		}

		// Second step: launch the program.  
		launch.initializeControl();
		// Adds the GDB console process to the launch so the user can reach the gdb CLI.
		launch.addCLIProcess("gdb");
		monitor.worked(1);
		IProgressMonitor subMon2 = new SubProgressMonitor(monitor, 4, 4);
		Query<Object> completeLaunchQuery = new Query<Object>() {
			@Override
			protected void execute(final DataRequestMonitor<Object> rm) {
				// Reacquire the tracker to avoid the executor thread accessing the one references
				// in the enclosing launch method
				DsfServicesTracker tracker = new DsfServicesTracker(BASEPlugin.getBundleContext(), launch.getSession().getId());
				// This query runs on the DSF executor, and DSF services may only be used on that
				// thread.
				IGDBControl control = tracker.getService(IGDBControl.class);
				tracker.dispose();
				// The ImmediateExecutor runs handleCompleted on whatever thread completes the
				// request, so the query result is set with no extra dispatch.
				control.completeInitialization(new RequestMonitorWithProgress(ImmediateExecutor.getInstance(), subMon2) {
					@Override
					protected void handleCompleted() {
						// A cancelled initialization cancels the query, so get() throws
						// CancellationException instead of returning.
						if (isCanceled()) {
							// Request was canceled, cancel the query.
							rm.cancel();
						} else {
							rm.setStatus(getStatus());
						}
						rm.done();
					}
				});
			}
		};
		launch.getSession().getExecutor().execute(completeLaunchQuery);
		// succeed is reused, so the finally block below only reflects the outcome of the second
		// phase.
		succeed = false;
		try {
			// Wait for the sequence to finish execution.  Throws an exception if
			// there was an error within the sequence itself.  Other errors are handled
			// through the IStatus mechanism.
			completeLaunchQuery.get();
			succeed = true;
		} catch (InterruptedException e) {
			throw new DebugException(new Status(
					IStatus.ERROR, BASEPlugin.getPluginID(), DebugException.INTERNAL_ERROR, "Interrupted Exception in dispatch thread", e)); //$NON-NLS-1$
		} catch (ExecutionException e) {
			throw new DebugException(new Status(
					IStatus.ERROR, BASEPlugin.getPluginID(), DebugException.REQUEST_FAILED, "Error in final launch sequence", e.getCause())); //$NON-NLS-1$
		} catch (CancellationException e) {
			// Launch was canceled, perform cleanup.
		} finally {
			if (!succeed) {
				cleanupLaunch();
			}
		}
	}
	
	/**
	 * Run mode: same monitor setup as debug mode, with the deploy session in place of the debug
	 * session.
	 */
	protected void launchBADeploy(ILaunchConfiguration config, ILaunch launch,
			IProgressMonitor monitor) throws CoreException {
		monitor.beginTask("Launching embedded deploy", 10);
		if (monitor.isCanceled()) {
			cleanupLaunch();
			return;
		}
		try {
			launchBADeployDebugSession(config, launch, monitor);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Blocks until the session shutdown query finishes; does nothing if getLaunch() has not run.
	 */
	protected void cleanupLaunch() throws DebugException {
		// Disposing the debugger should terminate the debugger process.
		if (fBaLaunch != null) {
			// Begin debugger session shutdown
			Query<Object> launchShutdownQuery = new Query<Object>() {
				@Override
				protected void execute(final DataRequestMonitor<Object> rm) {
					// Shut down this debugger session
					fBaLaunch.shutdownSession(rm);
				}
			};	
			fBaLaunch.getSession().getExecutor().execute(launchShutdownQuery);
			try {
				launchShutdownQuery.get();
			} catch (InterruptedException e) {
				throw new DebugException(new Status(
						IStatus.ERROR, BASEPlugin.getPluginID(), DebugException.INTERNAL_ERROR, 
						"InterruptedException while shutting down debugger launch " + fBaLaunch, e)); //$NON-NLS-1$
			} catch (ExecutionException e) {
				throw new DebugException(new Status(
						IStatus.ERROR, BASEPlugin.getPluginID(), DebugException.REQUEST_FAILED, 
						"Error in shutting down debugger launch " + fBaLaunch, e)); //$NON-NLS-1$
			}
		}
	}	
	
	/**
	 * First phase of the launch sequence: kick off the initialization of all services.
	
	 * @param config The debug launch configuration.
	 * @param monitor Progress monitor passed into the {@link #launch} method.
	 * @throws CoreException
	 */
	protected void launchBADeployDebugSession(ILaunchConfiguration config, ILaunch debugLaunch,
			IProgressMonitor monitor) throws CoreException
	{
		// As in the debug path, cancellation before any service starts shuts down the session.
		if (monitor.isCanceled()) {
			cleanupLaunch();
			return;
		}
		if(getIsAttach(config)) {
			throw new CoreException(new Status(IStatus.ERROR, BASEPlugin.getPluginID(), "Run/attach mode is not supported."));
		}
		monitor.subTask("Running Beyond BA application on "+ getSessionTargetName(config));
		// The binary is checked, but run mode skips the endianness comparison made in debug mode.
		checkBinaryDetails(config);
		monitor.worked(1);

		GdbLaunch launch = (GdbLaunch) debugLaunch;
		// Start services sequence.  This step will create and start all DSF services, but will not perform
		// any operation that would change the state of the process.
		launch.setServiceFactory(newServiceFactory(getGDBVersion(config)));
		IProgressMonitor subMon = new SubProgressMonitor(monitor, 4, 4);

		BaServicesLaunchSequence servicesLaunchSequence = new BaServicesLaunchSequence(
				launch.getSession(), launch, config, subMon);
		launch.getSession().getExecutor().execute(servicesLaunchSequence);
		// Any exit of this first phase other than success shuts the session down, as in the
		// debug path.
		boolean succeed = false;
		try {
			// Wait for the sequence to finish execution.  Throws an exception if
			// there was an error within the sequence itself.  Other errors are handled
			// through the IStatus mechanism.
			servicesLaunchSequence.get();
			succeed = true;
		} catch (InterruptedException e) {
			throw new DebugException(new Status(
					IStatus.ERROR, BASEPlugin.getPluginID(), DebugException.INTERNAL_ERROR, "Interrupted Exception in dispatch thread", e)); //$NON-NLS-1$
		} catch (ExecutionException e) {
			throw new DebugException(new Status(
					IStatus.ERROR, BASEPlugin.getPluginID(), DebugException.REQUEST_FAILED, "Error in services launch sequence", e.getCause())); //$NON-NLS-1$
		} catch (CancellationException e) {
			// Launch was canceled.
			return;
		} finally {
			if (!succeed) {
				cleanupLaunch();
			}
		}
		if (monitor.isCanceled()) {
			cleanupLaunch();
			return;
		}
		
		// Second step: launch the program.  
		launch.initializeControl();
		launch.addCLIProcess("gdb"); 
		monitor.worked(1);
		IProgressMonitor subMon2 = new SubProgressMonitor(monitor, 4, 4);
		Query<Object> completeLaunchQuery = new Query<Object>() {
			@Override
			protected void execute(final DataRequestMonitor<Object> rm) {
				// Reacquire the tracker to avoid the executor thread accessing the one references
				// in the enclosing launch method
				DsfServicesTracker tracker = new DsfServicesTracker(BASEPlugin.getBundleContext(), launch.getSession().getId());
				IGDBControl control = tracker.getService(IGDBControl.class);
				tracker.dispose();
				control.completeInitialization(new RequestMonitorWithProgress(ImmediateExecutor.getInstance(), subMon2) {
					@Override
					protected void handleCompleted() {
						if (isCanceled()) {
							// Request was canceled, cancel the query.
							rm.cancel();
						} else {
							rm.setStatus(getStatus());
						}
						rm.done();
					}
				});
			}
		};
		launch.getSession().getExecutor().execute(completeLaunchQuery);
		succeed = false;
		try {
			// Wait for the sequence to finish execution.  Throws an exception if
			// there was an error within the sequence itself.  Other errors are handled
			// through the IStatus mechanism.
			completeLaunchQuery.get();
			succeed = true;
		} catch (InterruptedException e) {
			throw new DebugException(new Status(
					IStatus.ERROR, BASEPlugin.getPluginID(), DebugException.INTERNAL_ERROR, "Interrupted Exception in dispatch thread", e)); //$NON-NLS-1$
		} catch (ExecutionException e) {
			throw new DebugException(new Status(
					IStatus.ERROR, BASEPlugin.getPluginID(), DebugException.REQUEST_FAILED, "Error in final launch sequence", e.getCause())); //$NON-NLS-1$
		} catch (CancellationException e) {
			// Launch was canceled, perform cleanup.
		} finally {
			// Shuts down the local launch directly instead of calling cleanupLaunch(), which goes
			// through fBaLaunch.
			if (!succeed) {
				// Failed and canceled launches both fall in here
				// Begin debugger session shutdown
				Query<Object> launchShutdownQuery = new Query<Object>() {
					@Override
					protected void execute(final DataRequestMonitor<Object> rm) {
						// Shut down this debugger session
						launch.shutdownSession(rm);
					}
				};	
				launch.getSession().getExecutor().execute(launchShutdownQuery);
				try {
					launchShutdownQuery.get();
				} catch (InterruptedException e) {
					throw new DebugException(new Status(
							IStatus.ERROR, BASEPlugin.getPluginID(), DebugException.INTERNAL_ERROR, 
							"InterruptedException while shutting down debugger launch " + launch, e)); //$NON-NLS-1$
				} catch (ExecutionException e) {
					throw new DebugException(new Status(
							IStatus.ERROR, BASEPlugin.getPluginID(), DebugException.REQUEST_FAILED, 
							"Error in shutting down debugger launch " + launch, e)); //$NON-NLS-1$
				}
			}
		} 
	}
	
	
	/**
	 * @param config
	 * @return true if the configuration does not load an image, i.e. attaches to a running target
	 */
	public static boolean getIsAttach(ILaunchConfiguration config) {
		boolean isAttach = false;
		try {
			// Attach means the configuration's loadImage flag is false; a missing attribute counts
			// as not loading, so it reads as attach.
			isAttach = !config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadImage", false);
		} catch (CoreException e) { }
		return isAttach;
	}
	/**
	 * @return The name of the target used in the session
	 */
	public static String getSessionTargetName(ILaunchConfiguration config) {
		// Default when the attribute is missing or unreadable; any value other than "basim" or
		// "device" is reported as a custom target.
		String target = "basim"; // default target is simulator
		try {
			target = config.getAttribute("com.daltadex.base.launch.target", target);
		} catch (CoreException e) { }
		if(target.equals("basim"))
			return "simulator";
		else if(target.equals("device"))
			return "hardware device";
		else
			return "custom target";
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.dsf.gdb.launching.GdbLaunchDelegate#getLaunch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String)
	 */
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
		// Stores the new launch in fBaLaunch, so later cleanup targets the most recently created
		// launch.
		fBaLaunch = new BaLaunch(configuration, mode, null);
		// Must call initialize() since it creates the DsfSession, which required by the source locator.
		fBaLaunch.initialize();
		// The session must exist before this call because the source lookup director is bound to
		// it.
		fBaLaunch.setSourceLocator(getSourceLocator(configuration, fBaLaunch.getSession()));
		return fBaLaunch;
	}
	
	/** 
	 * Returns the source locator to use with this launch.  Clients should override this
	 * method if they need to add additional functionality or change existing functionality
	 * of the DsfSourceLookupDirector used for their launches. 
	 * 
	 * @throws CoreException If an error occurs while initializing the source locator. 
	 */
	protected ISourceLocator getSourceLocator(ILaunchConfiguration configuration, DsfSession session) throws CoreException {
		DsfSourceLookupDirector locator = new DsfSourceLookupDirector(session);
		String memento = configuration.getAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO, (String)null);
		// Without a saved memento the locator uses default lookup; otherwise it is restored from
		// the configuration.
		if (memento == null) {
            locator.initializeDefaults(configuration);
        } else {
            locator.initializeFromMemento(memento, configuration);
        }
		return locator;
	}

}
