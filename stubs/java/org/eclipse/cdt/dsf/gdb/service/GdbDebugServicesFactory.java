// Stand-in for the Eclipse/CDT host API: the GDB debugger's services factory.
package org.eclipse.cdt.dsf.gdb.service;

import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.cdt.dsf.mi.service.MIBreakpointsManager;
import org.eclipse.cdt.dsf.mi.service.MIRegisters;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

/** The GDB version is not used: the stand-in serves one set of services. */
public class GdbDebugServicesFactory implements IDsfDebugServicesFactory {

	public GdbDebugServicesFactory(String version) {
	}

	/** The command control needs an ILaunchConfiguration among the arguments. */
	@Override
	@SuppressWarnings("unchecked")
	public <V> V createService(Class<V> clazz, DsfSession session, Object... optionalArguments) {
		if (MIBreakpointsManager.class.isAssignableFrom(clazz))
			return (V) new MIBreakpointsManager(session, "org.eclipse.cdt.debug.core");
		if (IGDBBackend.class.isAssignableFrom(clazz))
			return (V) new GDBBackend(session);
		if (ICommandControl.class.isAssignableFrom(clazz)) {
			for (Object arg : optionalArguments) {
				if (arg instanceof ILaunchConfiguration)
					return (V) createCommandControl(session, (ILaunchConfiguration) arg);
			}
			return null;
		}
		if (IProcesses.class.isAssignableFrom(clazz))
			return (V) createProcessesService(session);
		if (IRegisters.class.isAssignableFrom(clazz))
			return (V) createRegistersService(session);
		// Any other service, such as run control, stack, memory or expressions, gives null here,
		// though CDT's factory creates them.
		return null;
	}

	protected ICommandControl createCommandControl(DsfSession session, ILaunchConfiguration config) {
		return new GDBControl(session, config, new CommandFactory());
	}

	protected IProcesses createProcessesService(DsfSession session) {
		return new GDBProcesses(session);
	}

	protected IRegisters createRegistersService(DsfSession session) {
		return new MIRegisters(session);
	}
}
