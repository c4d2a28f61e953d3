// Stand-in for the Eclipse/CDT host API: a job (real org.eclipse.core.jobs) whose work runs on the display's thread.
package org.eclipse.ui.progress;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public abstract class UIJob extends Job {

	public UIJob(String name) {
		super(name);
	}

	public abstract IStatus runInUIThread(IProgressMonitor monitor);

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		Display display = Display.getDefault();
		if (display.isDisposed())
			return Status.CANCEL_STATUS;
		// The work runs even after cancel here; Eclipse's UIJob skips runInUIThread and reports
		// cancel when the monitor is cancelled.
		display.asyncExec(() -> done(runInUIThread(monitor)));
		return ASYNC_FINISH;
	}
}
