// Stand-in for the Eclipse/CDT host API: DSF default executor, one daemon thread.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class DefaultDsfExecutor extends ScheduledThreadPoolExecutor implements DsfExecutor {
	private volatile Thread fThread;

	public DefaultDsfExecutor(String name) {
		super(1);
		setThreadFactory(runnable -> {
			Thread thread = new Thread(runnable, name);
			thread.setDaemon(true);
			fThread = thread;
			return thread;
		});
	}

	@Override
	public boolean isInExecutorThread() {
		return Thread.currentThread() == fThread;
	}

	/** A runnable that throws is reported on standard error; the executor keeps running. */
	@Override
	public void execute(Runnable command) {
		super.execute(() -> {
			try {
				command.run();
			} catch (RuntimeException | Error e) {
				e.printStackTrace();
			}
		});
	}
}
