// Stand-in for the Eclipse/CDT host API: DSF command cache: answers a command again from its first result.
package org.eclipse.cdt.dsf.debug.service.command;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Used on the session's executor. A command is sent only when its context, or its nearest
 * ancestor given a setting, has been made available; else it fails with "Target not available.".
 */
public class CommandCache {
	private final DsfSession fSession;
	private final ICommandControl fControl;
	private final Map<ICommand<?>, Object> fResults = new HashMap<>();
	private final Map<IDMContext, Boolean> fAvailable = new HashMap<>();

	public CommandCache(DsfSession session, ICommandControl control) {
		fSession = session;
		fControl = control;
	}

	@SuppressWarnings("unchecked")
	public <V> void execute(final ICommand<V> command, final DataRequestMonitor<V> rm) {
		if (fResults.containsKey(command)) {
			rm.setData((V) fResults.get(command));
			rm.done();
			return;
		}
		if (!isAvailable(command.getContext())) {
			rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf", 10004, "Target not available.", null));
			rm.done();
			return;
		}
		// Each miss is queued even while an equal command is pending; DSF merges those.
		fControl.queueCommand(command, new DataRequestMonitor<V>(fSession.getExecutor(), rm) {
			@Override
			protected void handleSuccess() {
				fResults.put(command, getData());
				rm.setData(getData());
				rm.done();
			}
		});
	}

	public void setContextAvailable(IDMContext context, boolean isAvailable) {
		fAvailable.put(context, isAvailable);
	}

	private boolean isAvailable(IDMContext context) {
		if (context == null)
			return false;
		Boolean available = fAvailable.get(context);
		if (available != null)
			return available;
		for (IDMContext parent : context.getParents()) {
			if (isAvailable(parent))
				return true;
		}
		return false;
	}
}
