// Stand-in for the Eclipse/CDT host API: DSF sequence, steps run one after the other on a DSF executor.
package org.eclipse.cdt.dsf.concurrent;


import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Submit the sequence to its executor to run it. Each step starts when the previous one has
 * completed its request monitor successfully. When a step fails (or the sequence is cancelled),
 * the steps completed so far are rolled back in reverse order and the sequence ends with that
 * status: the request monitor gets it, get() throws it.
 */
public abstract class Sequence extends DsfFuture<Object> {

	public abstract static class Step {
		public void execute(RequestMonitor rm) {
			rm.done();
		}

		public void rollBack(RequestMonitor rm) {
			rm.done();
		}
	}

	private final DsfExecutor fExecutor;
	private final RequestMonitor fRequestMonitor;
	private final IProgressMonitor fProgressMonitor;
	private final String fTaskName;
	private final String fRollbackTaskName;
	private volatile boolean fCancelRequested;
	private Step[] fSteps;

	public Sequence(DsfExecutor executor) {
		this(executor, null, null, "", "");
	}

	public Sequence(DsfExecutor executor, RequestMonitor rm) {
		this(executor, rm, null, "", "");
	}

	public Sequence(DsfExecutor executor, IProgressMonitor pm, String taskName, String rollbackTaskName) {
		this(executor, null, pm, taskName, rollbackTaskName);
	}

	public Sequence(DsfExecutor executor, RequestMonitorWithProgress rm, String taskName, String rollbackTaskName) {
		this(executor, rm, rm.getProgressMonitor(), taskName, rollbackTaskName);
	}

	private Sequence(DsfExecutor executor, RequestMonitor rm, IProgressMonitor pm, String taskName,
			String rollbackTaskName) {
		fExecutor = executor;
		fRequestMonitor = rm;
		fProgressMonitor = pm;
		fTaskName = taskName;
		fRollbackTaskName = rollbackTaskName;
	}

	public abstract Step[] getSteps();

	public DsfExecutor getExecutor() {
		return fExecutor;
	}

	@Override
	public void run() {
		if (fSteps != null)
			return; // runs once
		try {
			fSteps = getSteps();
		} catch (RuntimeException e) {
			fSteps = new Step[0];
			finish(error("Cannot get the steps of sequence " + this, e));
			return;
		}
		if (fProgressMonitor != null)
			fProgressMonitor.beginTask(fTaskName, fSteps.length);
		executeStep(0);
	}

	private void executeStep(final int index) {
		if (fCancelRequested || (fProgressMonitor != null && fProgressMonitor.isCanceled())) {
			fCancelled = true;
			abort(index - 1, new Status(IStatus.CANCEL, RequestMonitor.PLUGIN_ID, "Sequence cancelled"));
			return;
		}
		if (index >= fSteps.length) {
			finish(Status.OK_STATUS);
			return;
		}
		RequestMonitor rm = new RequestMonitor(fExecutor, null) {
			@Override
			protected void handleCompleted() {
				if (isSuccess()) {
					if (fProgressMonitor != null)
						fProgressMonitor.worked(1);
					executeStep(index + 1);
				} else {
					IStatus status = getStatus();
					if (status.isOK())
						status = new Status(IStatus.CANCEL, RequestMonitor.PLUGIN_ID, "Step cancelled");
					abort(index - 1, status);
				}
			}
		};
		try {
			fSteps[index].execute(rm);
		} catch (Throwable t) {
			abort(index - 1, error("Step #" + index + " of sequence " + this + " failed", t));
		}
	}

	/** Rolls back the completed steps, lastCompleted first, then ends with the failure. */
	private void abort(int lastCompleted, IStatus failure) {
		if (fProgressMonitor != null)
			fProgressMonitor.subTask(fRollbackTaskName);
		rollBackStep(lastCompleted, failure);
	}

	private void rollBackStep(final int index, final IStatus failure) {
		if (index < 0) {
			finish(failure);
			return;
		}
		RequestMonitor rm = new RequestMonitor(fExecutor, null) {
			@Override
			protected void handleCompleted() {
				rollBackStep(index - 1, failure);
			}
		};
		try {
			fSteps[index].rollBack(rm);
		} catch (Throwable t) {
			t.printStackTrace();
			rollBackStep(index - 1, failure);
		}
	}

	private void finish(IStatus status) {
		fStatus = status;
		if (fProgressMonitor != null)
			fProgressMonitor.done();
		if (fRequestMonitor != null) {
			if (!status.isOK())
				fRequestMonitor.setStatus(status);
			fRequestMonitor.done();
		}
		fFinished.countDown();
	}

	private static IStatus error(String message, Throwable t) {
		return new Status(IStatus.ERROR, RequestMonitor.PLUGIN_ID, message, t);
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		if (isDone())
			return false;
		fCancelRequested = true;
		return true;
	}
}
