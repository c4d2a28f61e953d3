// Stand-in for the Eclipse/CDT host API: GDB final launch sequence: the commands that set GDB up for the launch.
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ReflectionSequence;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Reads the launch configuration's attributes from the map it is given. */
public class FinalLaunchSequence extends ReflectionSequence {
	private final DsfSession fSession;
	private final Map<String, Object> fAttributes;
	private DsfServicesTracker fTracker;
	private IGDBControl fCommandControl;
	private CommandFactory fCommandFactory;

	public FinalLaunchSequence(DsfSession session, Map<String, Object> attributes, RequestMonitorWithProgress rm) {
		super(session.getExecutor(), rm, "Final launch sequence", "Aborting final launch sequence");
		fSession = session;
		fAttributes = attributes;
	}

	@Override
	protected String[] getExecutionOrder(String group) {
		// CDT's final launch sequence runs more top-level steps than these, such as the GDB
		// version check and setting the source lookup path; this stub runs only the nine listed
		// here.
		if (GROUP_TOP_LEVEL.equals(group))
			return new String[] { "stepInitializeFinalLaunchSequence", "stepSetEnvironmentDirectory",
					"stepSetBreakpointPending", "stepEnablePrettyPrinting", "stepSourceGDBInitFile",
					"stepSetAutoLoadSharedLibrarySymbols", "stepSetSharedLibraryPaths",
					"stepDataModelInitializationComplete", "stepCleanup" };
		return null;
	}

	@Execute
	public void stepInitializeFinalLaunchSequence(RequestMonitor rm) {
		fTracker = new DsfServicesTracker(null, fSession.getId());
		fCommandControl = fTracker.getService(IGDBControl.class);
		if (fCommandControl == null) {
			rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "Cannot obtain control service"));
		} else {
			fCommandFactory = fCommandControl.getCommandFactory();
		}
		rm.done();
	}

	/** cd to the configuration's working directory, if it names one. */
	@Execute
	public void stepSetEnvironmentDirectory(RequestMonitor rm) {
		Object dir = fAttributes.get("org.eclipse.cdt.launch.WORKING_DIRECTORY");
		if (dir instanceof String && !((String) dir).isEmpty())
			queue(fCommandFactory.createMIEnvironmentCD(fCommandControl.getContext(), (String) dir), rm);
		else
			rm.done();
	}

	@Execute
	public void stepSetBreakpointPending(RequestMonitor rm) {
		queue(fCommandFactory.createMIGDBSetBreakpointPending(fCommandControl.getContext(), true), rm);
	}

	@Execute
	public void stepEnablePrettyPrinting(RequestMonitor rm) {
		queue(fCommandFactory.createMIEnablePrettyPrinting(fCommandControl.getContext()), rm);
	}

	/** Sources the configuration's GDB init file (default .gdbinit); an empty name skips it. */
	@Execute
	public void stepSourceGDBInitFile(RequestMonitor rm) {
		Object file = fAttributes.getOrDefault("org.eclipse.cdt.dsf.gdb.GDB_INIT", ".gdbinit");
		if (file instanceof String && !((String) file).isEmpty())
			queue(fCommandFactory.createCLISource(fCommandControl.getContext(), (String) file), rm);
		else
			rm.done();
	}

	@Execute
	public void stepSetAutoLoadSharedLibrarySymbols(RequestMonitor rm) {
		Object autoLoad = fAttributes.getOrDefault("org.eclipse.cdt.dsf.gdb.AUTO_SOLIB", Boolean.TRUE);
		queue(fCommandFactory.createMIGDBSetAutoSolib(fCommandControl.getContext(), !Boolean.FALSE.equals(autoLoad)), rm);
	}

	/** Sets the configuration's shared library search path, if it has one. */
	@Execute
	public void stepSetSharedLibraryPaths(RequestMonitor rm) {
		Object paths = fAttributes.get("org.eclipse.cdt.dsf.gdb.SOLIB_PATH");
		if (paths instanceof List && !((List<?>) paths).isEmpty()) {
			String[] pathArray = ((List<?>) paths).stream().map(String::valueOf).toArray(String[]::new);
			queue(fCommandFactory.createMIGDBSetSolibSearchPath(fCommandControl.getContext(), pathArray), rm);
		} else {
			rm.done();
		}
	}

	@Execute
	public void stepDataModelInitializationComplete(RequestMonitor rm) {
		// This step only completes rm, unlike CDT, whose step dispatches the
		// data-model-initialized event to the session's services; here no service hears that
		// initialization finished.
		rm.done();
	}

	@Execute
	public void stepCleanup(RequestMonitor rm) {
		fTracker.dispose();
		fTracker = null;
		rm.done();
	}

	private void queue(ICommand<MIInfo> command, RequestMonitor rm) {
		fCommandControl.queueCommand(command, new DataRequestMonitor<MIInfo>(getExecutor(), rm));
	}
}
