// Stand-in for the Eclipse/CDT host API: GDB launch: a launch with its DSF session, services factory and gdb process.
package org.eclipse.cdt.dsf.gdb.launching;

import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.mi.service.MIBreakpointsManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;

public class GdbLaunch extends Launch {
	private static final String PLUGIN_ID = "org.eclipse.cdt.dsf.gdb";

	private DefaultDsfExecutor fExecutor;
	private DsfSession fSession;
	private IDsfDebugServicesFactory fServiceFactory;
	private volatile boolean fShutDown;

	public GdbLaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
	}

	/** Starts the launch's DSF session, with the launch as its ILaunch model adapter. */
	public void initialize() {
		fExecutor = new DefaultDsfExecutor("GDB session executor");
		fSession = DsfSession.startSession(fExecutor, PLUGIN_ID);
		fSession.registerModelAdapter(ILaunch.class, this);
	}

	public DsfSession getSession() {
		return fSession;
	}

	public void setServiceFactory(IDsfDebugServicesFactory factory) {
		fServiceFactory = factory;
	}

	public IDsfDebugServicesFactory getServiceFactory() {
		return fServiceFactory;
	}

	/** Checks that the services launch sequence has started GDB and its command control. */
	public void initializeControl() throws CoreException {
		runQuery(new Query<Object>() {
			@Override
			protected void execute(DataRequestMonitor<Object> rm) {
				DsfServicesTracker tracker = new DsfServicesTracker(null, fSession.getId());
				if (tracker.getService(IGDBBackend.class) == null || tracker.getService(IGDBControl.class) == null)
					rm.setStatus(new Status(IStatus.ERROR, PLUGIN_ID, "GDB services are not started"));
				tracker.dispose();
				rm.done();
			}
		});
	}

	/** Adds GDB's process to the launch under the label. */
	public void addCLIProcess(String label) throws CoreException {
		Process gdb = (Process) runQuery(new Query<Object>() {
			@Override
			protected void execute(DataRequestMonitor<Object> rm) {
				DsfServicesTracker tracker = new DsfServicesTracker(null, fSession.getId());
				IGDBBackend backend = tracker.getService(IGDBBackend.class);
				tracker.dispose();
				if (backend == null)
					rm.setStatus(new Status(IStatus.ERROR, PLUGIN_ID, "GDB backend service is not started"));
				else
					rm.setData(backend.getProcess());
				rm.done();
			}
		});
		IProcess process = DebugPlugin.newProcess(this, gdb, label);
		if (!Arrays.asList(getProcesses()).contains(process))
			addProcess(process);
	}

	/**
	 * On the executor: shuts down the GDB services of the session (those its services launch
	 * sequence starts; other services are their owners' to shut down), last registered first (a
	 * failure is reported and the others still shut down), ends the session, completes rm, then
	 * shuts the executor down. Done once; later calls complete at once.
	 */
	public void shutdownSession(final RequestMonitor rm) {
		if (fShutDown) {
			rm.done();
			return;
		}
		fShutDown = true;
		DsfServicesTracker tracker = new DsfServicesTracker(null, fSession.getId());
		List<Object> services = new ArrayList<>();
		for (Object service : tracker.getServices())
			if (service instanceof IGDBBackend || service instanceof ICommandControl || service instanceof IProcesses
					|| service instanceof IRegisters || service instanceof MIBreakpointsManager)
				services.add(service);
		tracker.dispose();
		Collections.reverse(services);
		final List<Sequence.Step> steps = new ArrayList<>();
		for (final Object service : services) {
			steps.add(new Sequence.Step() {
				@Override
				public void execute(final RequestMonitor stepRm) {
					((AbstractDsfService) service).shutdown(new RequestMonitor(fExecutor, stepRm) {
						@Override
						protected void handleCompleted() {
							if (!isSuccess())
								System.err.println("Shutting down " + service + ": " + getStatus().getMessage());
							stepRm.done();
						}
					});
				}
			});
		}
		fExecutor.execute(new Sequence(fExecutor, new RequestMonitor(fExecutor, null) {
			@Override
			protected void handleCompleted() {
				DsfSession.endSession(fSession);
				rm.done();
				fExecutor.shutdown();
			}
		}) {
			@Override
			public Step[] getSteps() {
				return steps.toArray(new Step[0]);
			}
		});
	}

	/**
	 * Shuts the session down (waiting for it unless called on the executor), then terminates the
	 * processes. A backend's own thread may call it and be interrupted by the shutdown it waits
	 * for: the interrupt does not end the wait and is kept for the thread once the processes ended.
	 */
	@Override
	public void terminate() throws DebugException {
		boolean interrupted = false;
		if (!fShutDown && fSession != null && fSession.isActive()) {
			Query<Object> shutdown = new Query<Object>() {
				@Override
				protected void execute(DataRequestMonitor<Object> rm) {
					shutdownSession(rm);
				}
			};
			if (fExecutor.isInExecutorThread()) {
				shutdown.run();
			} else {
				try {
					fExecutor.execute(shutdown);
					for (;;) {
						try {
							shutdown.get();
							break;
						} catch (InterruptedException e) {
							interrupted = true;
						}
					}
				} catch (ExecutionException | java.util.concurrent.RejectedExecutionException e) {
					throw new DebugException(new Status(IStatus.ERROR, PLUGIN_ID, "Error shutting down the debug session", e));
				}
			}
		}
		super.terminate();
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	private Object runQuery(Query<Object> query) throws CoreException {
		fExecutor.execute(query);
		try {
			return query.get();
		} catch (InterruptedException e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Interrupted", e));
		} catch (ExecutionException e) {
			throw e.getCause() instanceof CoreException ? (CoreException) e.getCause()
					: new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Query failed", e.getCause()));
		}
	}
}
