// Stand-in for the Eclipse/CDT host API: GDB launch sequence that creates and starts the session's services.
package org.eclipse.cdt.dsf.gdb.launching;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.mi.service.MIBreakpointsManager;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * One step a service, in this order: GDB backend, command control, processes, breakpoints
 * manager, registers. Each is made by the launch's services factory (given the launch
 * configuration) and initialized; rolling a step back shuts its service down.
 */
public class ServicesLaunchSequence extends Sequence {

	private class StartServiceStep extends Step {
		private final Class<?> fServiceClass;
		private AbstractDsfService fService;

		StartServiceStep(Class<?> serviceClass) {
			fServiceClass = serviceClass;
		}

		@Override
		public void execute(RequestMonitor rm) {
			Object service = fLaunch.getServiceFactory().createService(fServiceClass, fSession,
					fLaunch.getLaunchConfiguration());
			if (!(service instanceof AbstractDsfService)) {
				rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb",
						"Unable to create the " + fServiceClass.getSimpleName() + " service"));
				rm.done();
				return;
			}
			fService = (AbstractDsfService) service;
			fService.initialize(rm);
		}

		@Override
		public void rollBack(RequestMonitor rm) {
			if (fService != null)
				fService.shutdown(rm);
			else
				rm.done();
		}
	}

	private final DsfSession fSession;
	private final GdbLaunch fLaunch;
	private final Step[] fSteps;

	public ServicesLaunchSequence(DsfSession session, GdbLaunch launch, IProgressMonitor pm) {
		super(session.getExecutor(), pm, "Initializing debugger services", "Aborting debugger services initialization");
		fSession = session;
		fLaunch = launch;
		// Only five services are started here, while CDT's sequence also starts run control,
		// stack, memory, expressions and source lookup.
		fSteps = new Step[] { new StartServiceStep(IGDBBackend.class),
				new StartServiceStep(ICommandControlService.class), new StartServiceStep(IProcesses.class),
				new StartServiceStep(MIBreakpointsManager.class), new StartServiceStep(IRegisters.class) };
	}

	@Override
	public Step[] getSteps() {
		return fSteps;
	}
}
