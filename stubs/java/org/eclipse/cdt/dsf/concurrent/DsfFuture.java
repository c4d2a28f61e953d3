// Stand-in for the Eclipse/CDT host API: the waiting side that DSF queries and sequences share.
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

/** get() blocks until fFinished is counted down, then gives fResult or throws for cancellation or failure. */
abstract class DsfFuture<V> extends DsfRunnable implements Future<V> {
	final CountDownLatch fFinished = new CountDownLatch(1);
	volatile boolean fCancelled;
	volatile IStatus fStatus = Status.OK_STATUS;
	volatile V fResult;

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
			throw new CancellationException(getClass().getSimpleName() + " cancelled");
		if (fStatus.getSeverity() > IStatus.INFO)
			throw new ExecutionException(new CoreException(fStatus));
		return fResult;
	}
}
