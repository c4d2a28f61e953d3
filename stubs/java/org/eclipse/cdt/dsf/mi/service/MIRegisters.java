// Stand-in for the Eclipse/CDT host API: GDB/MI registers service: one group of all the registers GDB names.
package org.eclipse.cdt.dsf.mi.service;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IContainerDMContext;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataListRegisterNamesInfo;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MIRegisters extends AbstractDsfService implements IRegisters {

	public static class MIRegisterGroupDMC extends AbstractDMContext implements IRegisterGroupDMContext {
		private final int fGroupNo;
		private final String fGroupName;

		public MIRegisterGroupDMC(MIRegisters service, IContainerDMContext contDmc, int groupNo, String groupName) {
			super(service.getSession().getId(), new IDMContext[] { contDmc });
			fGroupNo = groupNo;
			fGroupName = groupName;
		}

		public int getGroupNo() {
			return fGroupNo;
		}

		public String getName() {
			return fGroupName;
		}

		@Override
		public boolean equals(Object obj) {
			return super.equals(obj) && ((MIRegisterGroupDMC) obj).fGroupNo == fGroupNo;
		}

		@Override
		public int hashCode() {
			return super.hashCode() + fGroupNo;
		}
	}

	public static class MIRegisterDMC extends AbstractDMContext implements IRegisterDMContext {
		private final int fRegNo;
		private final String fRegName;

		public MIRegisterDMC(MIRegisters service, MIRegisterGroupDMC group, int regNo, String regName) {
			super(service.getSession().getId(), new IDMContext[] { group });
			fRegNo = regNo;
			fRegName = regName;
		}

		public MIRegisterDMC(MIRegisters service, MIRegisterGroupDMC group, IMIExecutionDMContext execDmc, int regNo,
				String regName) {
			super(service.getSession().getId(), new IDMContext[] { execDmc, group });
			fRegNo = regNo;
			fRegName = regName;
		}

		public int getRegNo() {
			return fRegNo;
		}

		public String getName() {
			return fRegName;
		}

		@Override
		public boolean equals(Object obj) {
			return super.equals(obj) && ((MIRegisterDMC) obj).fRegNo == fRegNo;
		}

		@Override
		public int hashCode() {
			return super.hashCode() + fRegNo;
		}
	}

	public MIRegisters(DsfSession session) {
		super(session);
	}

	@Override
	public void initialize(final RequestMonitor rm) {
		super.initialize(new RequestMonitor(getExecutor(), rm) {
			@Override
			protected void handleSuccess() {
				register(new String[] { IRegisters.class.getName(), MIRegisters.class.getName() },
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
	public void getRegisterGroups(IDMContext ctx, DataRequestMonitor<IRegisterGroupDMContext[]> rm) {
		IContainerDMContext contDmc = DMContexts.getAncestorOfType(ctx, IContainerDMContext.class);
		if (contDmc == null) {
			failed(rm, "Container context not found");
			return;
		}
		rm.setData(new IRegisterGroupDMContext[] { new MIRegisterGroupDMC(this, contDmc, 0, "General Registers") });
		rm.done();
	}

	@Override
	public void getRegisterGroupData(IRegisterGroupDMContext regGroupDmc, final DataRequestMonitor<IRegisterGroupDMData> rm) {
		final String name = ((MIRegisterGroupDMC) regGroupDmc).getName();
		rm.setData(new IRegisterGroupDMData() {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public String getDescription() {
				return "General Purpose and FPU Register Group";
			}
		});
		rm.done();
	}

	/** Asks GDB for the register names; each non-empty name is a register numbered by its position. */
	@Override
	public void getRegisters(IDMContext ctx, final DataRequestMonitor<IRegisterDMContext[]> rm) {
		final MIRegisterGroupDMC groupDmc = DMContexts.getAncestorOfType(ctx, MIRegisterGroupDMC.class);
		IContainerDMContext contDmc = DMContexts.getAncestorOfType(ctx, IContainerDMContext.class);
		final IMIExecutionDMContext execDmc = DMContexts.getAncestorOfType(ctx, IMIExecutionDMContext.class);
		if (groupDmc == null || contDmc == null) {
			failed(rm, groupDmc == null ? "RegisterGroup context not found" : "Container context not found");
			return;
		}
		// This stub sends -data-list-register-names to GDB on every call, whereas CDT's
		// MIRegisters answers the request from a command cache, so GDB is normally asked once.
		IMICommandControl control = getServicesTracker().getService(IMICommandControl.class);
		control.queueCommand(control.getCommandFactory().createMIDataListRegisterNames(contDmc),
				new DataRequestMonitor<MIDataListRegisterNamesInfo>(getExecutor(), rm) {
					@Override
					protected void handleSuccess() {
						String[] names = getData().getRegisterNames();
						List<MIRegisterDMC> registers = new ArrayList<>();
						for (int regNo = 0; regNo < names.length; regNo++) {
							if (names[regNo].isEmpty())
								continue;
							registers.add(execDmc == null
									? new MIRegisterDMC(MIRegisters.this, groupDmc, regNo, names[regNo])
									: new MIRegisterDMC(MIRegisters.this, groupDmc, execDmc, regNo, names[regNo]));
						}
						rm.setData(registers.toArray(new IRegisterDMContext[0]));
						rm.done();
					}
				});
	}

	private static void failed(RequestMonitor rm, String message) {
		rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", 10002, message, null));
		rm.done();
	}
}
