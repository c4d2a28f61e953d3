// Stand-in for the Eclipse/CDT host API: DSF query, a request run on a DSF executor whose result another thread waits for.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Submit the query to the executor; execute() runs there and completes its monitor; get() blocks
 * until then and returns the data, or throws CancellationException (monitor cancelled) or
 * ExecutionException (monitor failed).
 */
public abstract class Query<V> extends DsfRunnable implements Future<V> {
	private final CountDownLatch fFinished = new CountDownLatch(1);
	private volatile boolean fStarted;
	private volatile boolean fCancelled;
	private volatile IStatus fStatus = Status.OK_STATUS;
	private volatile V fResult;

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

	@Override
	public boolean isCancelled() {
		return fCancelled;
	}

	@Override
	public boolean isDone() {
		return fFinished.getCount() == 0;
	}

	@Override
	public V get() throws InterruptedException, ExecutionException {
		fFinished.await();
		return result();
	}

	@Override
	public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		if (!fFinished.await(timeout, unit))
			throw new TimeoutException();
		return result();
	}

	private V result() throws ExecutionException {
		if (fCancelled)
			throw new CancellationException("Query cancelled");
		if (fStatus.getSeverity() > IStatus.INFO)
			throw new ExecutionException(new CoreException(fStatus));
		return fResult;
	}
}
