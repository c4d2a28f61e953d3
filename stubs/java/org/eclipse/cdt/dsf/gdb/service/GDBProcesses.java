// Stand-in for the Eclipse/CDT host API: GDB processes service: GDB's thread group contexts.
package org.eclipse.cdt.dsf.gdb.service;

import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService.ICommandControlDMContext;
import org.eclipse.cdt.dsf.mi.service.IMIContainerDMContext;
import org.eclipse.cdt.dsf.mi.service.IMIProcesses;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * This stub only registers and makes container contexts; it has none of the process, thread or
 * attach handling that CDT's processes service provides.
 */
public class GDBProcesses extends AbstractDsfService implements IMIProcesses {

	private static class MIContainerDMC extends AbstractDMContext implements IMIContainerDMContext {
		private final String fGroupId;

		MIContainerDMC(String sessionId, ICommandControlDMContext controlDmc, String groupId) {
			super(sessionId, new IDMContext[] { controlDmc });
			fGroupId = groupId;
		}

		@Override
		public boolean equals(Object obj) {
			return super.equals(obj) && ((MIContainerDMC) obj).fGroupId.equals(fGroupId);
		}

		@Override
		public int hashCode() {
			return super.hashCode() + fGroupId.hashCode();
		}
	}

	public GDBProcesses(DsfSession session) {
		super(session);
	}

	@Override
	public void initialize(final RequestMonitor rm) {
		super.initialize(new RequestMonitor(getExecutor(), rm) {
			@Override
			protected void handleSuccess() {
				register(new String[] { IProcesses.class.getName(), IMIProcesses.class.getName() },
						new Hashtable<String, String>());
				rm.done();
			}
		});
	}

	@Override
	public void shutdown(RequestMonitor rm) {
		unregister();
		super.shutdown(rm);
	}

	@Override
	public IMIContainerDMContext createContainerContextFromGroupId(ICommandControlDMContext controlDmc, String groupId) {
		return new MIContainerDMC(getSession().getId(), controlDmc, groupId);
	}
}
