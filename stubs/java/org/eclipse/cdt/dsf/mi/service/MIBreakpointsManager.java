// Stand-in for the Eclipse/CDT host API: GDB/MI breakpoints manager: keeps the platform's breakpoints installed in the targets it tracks.
package org.eclipse.cdt.dsf.mi.service;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IBreakpoints.IBreakpointsTargetDMContext;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** The stand-in host has no platform breakpoints, so tracking a target installs none. */
public class MIBreakpointsManager extends AbstractDsfService {
	private final Set<IBreakpointsTargetDMContext> fTrackedTargets = new HashSet<>();

	/**
	 * debugModelId is ignored here; CDT's manager uses it to pick the platform breakpoints it
	 * installs.
	 */
	public MIBreakpointsManager(DsfSession session, String debugModelId) {
		super(session);
	}

	@Override
	public void initialize(final RequestMonitor rm) {
		super.initialize(new RequestMonitor(getExecutor(), rm) {
			@Override
			protected void handleSuccess() {
				register(new String[] { MIBreakpointsManager.class.getName() }, new Hashtable<String, String>());
				rm.done();
			}
		});
	}

	@Override
	public void shutdown(RequestMonitor rm) {
		fTrackedTargets.clear();
		unregister();
		super.shutdown(rm);
	}

	public void startTrackingBreakpoints(IBreakpointsTargetDMContext dmc, RequestMonitor rm) {
		if (dmc == null || !fTrackedTargets.add(dmc))
			rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", 10004,
					dmc == null ? "Invalid context" : "Breakpoints already tracked", null));
		rm.done();
	}
}
