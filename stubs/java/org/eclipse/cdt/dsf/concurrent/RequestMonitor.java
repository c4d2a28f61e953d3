// Stand-in for the Eclipse/CDT host API: DSF request monitor, the completion callback of an asynchronous request.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * done() runs handleCompleted() on the monitor's executor. By default a success completes the
 * parent monitor, a failure passes the status to the parent and completes it.
 */
public class RequestMonitor {
	static final String PLUGIN_ID = "org.eclipse.cdt.dsf";

	private final Executor fExecutor;
	private final RequestMonitor fParentRequestMonitor;
	private IStatus fStatus = Status.OK_STATUS;
	private volatile boolean fCanceled;
	private boolean fDone;

	public RequestMonitor(Executor executor, RequestMonitor parentRequestMonitor) {
		fExecutor = executor;
		fParentRequestMonitor = parentRequestMonitor;
	}

	public synchronized void setStatus(IStatus status) {
		fStatus = status;
	}

	public synchronized IStatus getStatus() {
		return fStatus;
	}

	public boolean isSuccess() {
		return !isCanceled() && getStatus().getSeverity() <= IStatus.INFO;
	}

	public void cancel() {
		fCanceled = true;
	}

	public boolean isCanceled() {
		return fCanceled || (fParentRequestMonitor != null && fParentRequestMonitor.isCanceled());
	}

	public void done() {
		synchronized (this) {
			if (fDone)
				throw new IllegalStateException("RequestMonitor " + this + ": done() called more than once");
			fDone = true;
		}
		try {
			fExecutor.execute(new DsfRunnable() {
				@Override
				public void run() {
					handleCompleted();
				}
			});
		} catch (RejectedExecutionException e) {
			System.err.println("RequestMonitor " + this + " completed after its executor was shut down");
		}
	}

	protected void handleCompleted() {
		if (isSuccess())
			handleSuccess();
		else
			handleFailure();
	}

	protected void handleSuccess() {
		if (fParentRequestMonitor != null)
			fParentRequestMonitor.done();
	}

	protected void handleFailure() {
		if (fParentRequestMonitor != null) {
			IStatus status = getStatus();
			if (status.isOK())
				status = new Status(IStatus.CANCEL, PLUGIN_ID, "Request canceled");
			fParentRequestMonitor.setStatus(status);
			fParentRequestMonitor.done();
		}
	}
}
