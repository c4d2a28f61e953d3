// Stand-in for the Eclipse/CDT host API: GDB command control; GDB is not run: each command is recorded, printed and answered.
package org.eclipse.cdt.dsf.gdb.service.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IBreakpoints.IBreakpointsTargetDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.gdb.launching.FinalLaunchSequence;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataListRegisterNamesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Every queued command is split into the lines GDB would read; each line is added to the
 * session's command log (getCommandLog(sessionId)) and printed on standard output as "[gdb] LINE",
 * the gdb console of the launch. The command then succeeds: -data-list-register-names answers the
 * BA register names, any other command an empty result.
 */
public class GDBControl extends AbstractDsfService implements IGDBControl {

	/** The BA target's registers as GDB names them: r0..r31, pc and the special registers, epcr and the exception registers. */
	private static final String[] BA_REGISTER_NAMES;
	static {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < 32; i++)
			names.add("r" + i);
		names.addAll(List.of("pc", "npc", "ppc", "sr", "maclo", "machi", "epcr", "eear", "esr"));
		BA_REGISTER_NAMES = names.toArray(new String[0]);
	}

	private static final Map<String, List<String>> fgCommandLogs = new HashMap<>();

	private static class GDBControlDMContext extends AbstractDMContext
			implements ICommandControlDMContext, IBreakpointsTargetDMContext {
		GDBControlDMContext(String sessionId) {
			super(sessionId, new IDMContext[0]);
		}
	}

	private final ILaunchConfiguration fLaunchConfiguration;
	private final CommandFactory fCommandFactory;
	private final ICommandControlDMContext fControlDmc;

	public GDBControl(DsfSession session, ILaunchConfiguration config, CommandFactory factory) {
		super(session);
		fLaunchConfiguration = config;
		fCommandFactory = factory;
		fControlDmc = new GDBControlDMContext(session.getId());
	}

	/** @return a copy of the command lines sent to GDB in the session so far, in order (kept after the session ends). */
	public static List<String> getCommandLog(String sessionId) {
		synchronized (fgCommandLogs) {
			return new ArrayList<>(fgCommandLogs.getOrDefault(sessionId, List.of()));
		}
	}

	@Override
	public void initialize(final RequestMonitor rm) {
		super.initialize(new RequestMonitor(getExecutor(), rm) {
			@Override
			protected void handleSuccess() {
				register(new String[] { ICommandControl.class.getName(), ICommandControlService.class.getName(),
						IMICommandControl.class.getName(), IGDBControl.class.getName() },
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
	public ICommandControlDMContext getContext() {
		return fControlDmc;
	}

	@Override
	public CommandFactory getCommandFactory() {
		return fCommandFactory;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <V> void queueCommand(ICommand<V> command, DataRequestMonitor<V> rm) {
		String text = command instanceof MICommand ? ((MICommand<?>) command).constructCommand() : command.toString();
		String[] lines = text.split("\n", -1);
		int count = text.endsWith("\n") ? lines.length - 1 : lines.length;
		synchronized (fgCommandLogs) {
			List<String> log = fgCommandLogs.computeIfAbsent(getSession().getId(), id -> new ArrayList<>());
			for (int i = 0; i < count; i++) {
				log.add(lines[i]);
				System.out.println("[gdb] " + lines[i]);
			}
		}
		boolean registerNames = command instanceof MICommand
				&& "-data-list-register-names".equals(((MICommand<?>) command).getOperation());
		rm.setData((V) (registerNames ? new MIDataListRegisterNamesInfo(BA_REGISTER_NAMES.clone()) : new MIInfo()));
		// The command completes before queueCommand returns, while CDT completes it only when
		// GDB's reply arrives.
		rm.done();
	}

	@Override
	public void completeInitialization(RequestMonitorWithProgress rm) {
		Map<String, Object> attributes;
		try {
			attributes = fLaunchConfiguration.getAttributes();
		} catch (CoreException e) {
			rm.setStatus(e.getStatus());
			rm.done();
			return;
		}
		getExecutor().execute(getCompleteInitializationSequence(attributes, rm));
	}

	/** The sequence completeInitialization runs; a launch's control returns its own final launch sequence. */
	protected Sequence getCompleteInitializationSequence(Map<String, Object> attributes, RequestMonitorWithProgress rm) {
		return new FinalLaunchSequence(getSession(), attributes, rm);
	}
}
