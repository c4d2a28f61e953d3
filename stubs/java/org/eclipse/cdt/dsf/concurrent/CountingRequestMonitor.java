// Stand-in for the Eclipse/CDT host API: DSF request monitor that completes after a set number of done() calls.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;

public class CountingRequestMonitor extends RequestMonitor {
	private int fDoneCount = -1;
	private int fDoneCalls;

	public CountingRequestMonitor(Executor executor, RequestMonitor parentRequestMonitor) {
		super(executor, parentRequestMonitor);
	}

	public void setDoneCount(int count) {
		boolean complete;
		synchronized (this) {
			fDoneCount = count;
			complete = fDoneCalls == count;
		}
		if (complete)
			super.done();
	}

	@Override
	public void done() {
		boolean complete;
		synchronized (this) {
			fDoneCalls++;
			complete = fDoneCount >= 0 && fDoneCalls == fDoneCount;
		}
		if (complete)
			super.done();
	}

	/** Keeps the most severe status reported by the counted requests. */
	@Override
	public synchronized void setStatus(IStatus status) {
		// Keeps one status; DSF gathers all into a MultiStatus.
		if (status.getSeverity() > getStatus().getSeverity())
			super.setStatus(status);
	}
}
