package com.daltadex.base.example;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterGroupDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterGroupDMData;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.mi.service.IMIProcesses;
import org.eclipse.cdt.dsf.mi.service.MIRegisters.MIRegisterDMC;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunch;

/**
 * The registers job: the Registers view of a debug session asks the session's registers service
 * for the register groups, then each group's registers.
 */
public class RegisterJobs {

	/** A request to the session's services, made on the session's executor. */
	public interface Request<V> {
		/**
		 * The request must complete rm, directly or through a service call; otherwise query waits
		 * the full 10 seconds and times out.
		 */
		void ask(DsfServicesTracker tracker, DataRequestMonitor<V> rm);
	}

	/**
	 * Starts a debug launch of the configuration, prints the register groups of its program (GDB's
	 * thread group i1) with their registers and numbers, and terminates the launch.
	 * 
	 * @return each group's name and registers (null when the service gave none), in the service's
	 *         order; null when the launch failed
	 */
	public static Map<String, IRegisterDMContext[]> registers(String name) throws Exception {
		ILaunch launch = DebugJobs.start(name, "debug"); //$NON-NLS-1$
		if (launch == null)
			return null;
		Map<String, IRegisterDMContext[]> result = new LinkedHashMap<String, IRegisterDMContext[]>();
		try {
			DsfSession session = ((GdbLaunch) launch).getSession();
			// The container of GDB's thread group "i1", made on the executor because DSF services
			// may only be used there.
			final IDMContext container = query(session, (tracker, rm) -> {
				rm.setData(tracker.getService(IMIProcesses.class).createContainerContextFromGroupId(
						tracker.getService(ICommandControlService.class).getContext(), "i1")); //$NON-NLS-1$
				rm.done();
			});
			IRegisterGroupDMContext[] groups = query(session,
					(tracker, rm) -> tracker.getService(IRegisters.class).getRegisterGroups(container, rm));
			for (final IRegisterGroupDMContext group : groups) {
				IRegisterGroupDMData data = query(session,
						(tracker, rm) -> tracker.getService(IRegisters.class).getRegisterGroupData(group, rm));
				IRegisterDMContext[] registers = query(session,
						(tracker, rm) -> tracker.getService(IRegisters.class).getRegisters(group, rm));
				StringBuilder line = new StringBuilder("Group " + data.getName() + " \"" + data.getDescription() + "\":"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (registers == null)
					line.append(" (no registers)"); //$NON-NLS-1$
				else
					for (IRegisterDMContext register : registers)
						line.append(' ').append(((MIRegisterDMC) register).getName()).append('#').append(((MIRegisterDMC) register).getRegNo());
				System.out.println(line);
				// Keeps the service's order; a group name that repeats replaces the earlier entry.
				result.put(data.getName(), registers);
			}
		} finally {
			// In finally, so the launch ends even when a query fails or times out.
			DebugJobs.terminate(launch);
		}
		return result;
	}

	/**
	 * @return what the request gives, asked on the session's executor as a DSF query
	 */
	public static <V> V query(DsfSession session, final Request<V> request) throws Exception {
		Query<V> query = new Query<V>() {
			@Override
			protected void execute(DataRequestMonitor<V> rm) {
				// A tracker per query, disposed when ask returns although rm may complete later;
				// services must be looked up inside ask, not kept.
				DsfServicesTracker tracker = new DsfServicesTracker(null, session.getId());
				try {
					request.ask(tracker, rm);
				} finally {
					tracker.dispose();
				}
			}
		};
		session.getExecutor().execute(query);
		// Waits at most 10 seconds; TimeoutException then, and ExecutionException when rm
		// completes with an error.
		return query.get(10, TimeUnit.SECONDS);
	}
}
