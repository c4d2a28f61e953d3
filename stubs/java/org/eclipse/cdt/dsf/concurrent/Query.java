// Stand-in for the Eclipse/CDT host API: DSF query, a request run on a DSF executor whose result another thread waits for.
package org.eclipse.cdt.dsf.concurrent;


import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Submit the query to the executor; execute() runs there and completes its monitor; get() blocks
 * until then and returns the data, or throws CancellationException (monitor cancelled) or
 * ExecutionException (monitor failed).
 */
public abstract class Query<V> extends DsfFuture<V> {
	private volatile boolean fStarted;

	protected abstract void execute(DataRequestMonitor<V> rm);

	@Override
	public void run() {
		if (fStarted || isDone())
			return;
		fStarted = true;
		DataRequestMonitor<V> rm = new DataRequestMonitor<V>(ImmediateExecutor.getInstance(), null) {
			@Override
			protected void handleCompleted() {
				if (isDone())
					return;
				if (isCanceled())
					fCancelled = true;
				else {
					fStatus = getStatus();
					fResult = getData();
				}
				fFinished.countDown();
			}
		};
		try {
			execute(rm);
		} catch (RuntimeException e) {
			if (!isDone()) {
				fStatus = new Status(IStatus.ERROR, RequestMonitor.PLUGIN_ID, "Query " + this + " failed", e);
				fFinished.countDown();
			}
			throw e;
		}
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		if (isDone())
			return false;
		fCancelled = true;
		fFinished.countDown();
		return true;
	}
}
