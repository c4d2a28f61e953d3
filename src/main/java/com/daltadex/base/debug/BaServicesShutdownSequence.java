package com.daltadex.base.debug;

import com.daltadex.base.BASEPlugin;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.gdb.service.GDBBackend;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Shuts down the GDB, simulator and JTAG proxy backends in that order. Each step completes at once
 * when its service is not registered in the session.
 */
public class BaServicesShutdownSequence extends Sequence {

	/**
	 * Order matters: GDB is stopped before the target backends it is connected to.
	 */
	Step[] fSteps = new Step[] {

			// Shutdown the gdb service.
			new Step() {
				@Override
				public void execute(RequestMonitor requestMonitor) {
					shutdownGdbService(requestMonitor);
				}
			},

			// Shutdown the simulator service.
			new Step() {
				@Override
				public void execute(RequestMonitor requestMonitor) {
					shutdownSimulatorService(requestMonitor);
				}
			},

			// Shutdown the jtag proxy service.
			new Step() {
				@Override
				public void execute(RequestMonitor requestMonitor) {
					JtagProxyBackend service = fTracker.getService(JtagProxyBackend.class);
					// the last lookup of the sequence: the tracker is released
					fTracker.dispose();
					if (service != null) {
						service.shutdown(requestMonitor);
					} else {
						// Return straight away. No cleanup is required.
						requestMonitor.done();
					}
				}
			}
	};

	private final DsfServicesTracker fTracker;

	/**
	 * The tracker looks up services registered under this session's id.
	 */
	public BaServicesShutdownSequence(DsfSession session) {
		super(session.getExecutor());
		fTracker =  new DsfServicesTracker(BASEPlugin.getBundleContext(), session.getId());
	}

	/**
	 * As above; rm is completed when the backends are shut down.
	 */
	public BaServicesShutdownSequence(DsfSession session, RequestMonitor rm) {
		super(session.getExecutor(), rm);
		fTracker =  new DsfServicesTracker(BASEPlugin.getBundleContext(), session.getId());
	}

	@Override
	public Step[] getSteps() {
		return fSteps;
	}

	private void shutdownGdbService(RequestMonitor requestMonitor) {
		GDBBackend service = fTracker.getService(GDBBackend.class);
		if (service != null) {
			service.shutdown(requestMonitor);
		} else {
			// Return straight away. No cleanup is required.
			requestMonitor.done();
		}
	}

	private void shutdownSimulatorService(RequestMonitor requestMonitor) {
		SimulatorBackend service = fTracker.getService(SimulatorBackend.class);
		if (service != null) {
			// wait for service to complete shutdown
			service.shutdown(requestMonitor);
			// close the simulator communicator
			if (service.getCommunicator() != null)
				service.getCommunicator().close();
		} else {
			// Return straight away. No cleanup is required.
			requestMonitor.done();
		}

	}

}
