// Stand-in for the Eclipse/CDT host API: GDB backend service; GDB is not run, its process is a stand-in alive until shutdown.
package org.eclipse.cdt.dsf.gdb.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;

public class GDBBackend extends AbstractDsfService implements IGDBBackend {
	private GdbProcess fProcess;

	public GDBBackend(DsfSession session) {
		super(session);
	}

	@Override
	public void initialize(final RequestMonitor rm) {
		super.initialize(new RequestMonitor(getExecutor(), rm) {
			@Override
			protected void handleSuccess() {
				// No gdb executable is started, unlike CDT's backend, which launches GDB; this
				// process object only stays alive until shutdown destroys it.
				fProcess = new GdbProcess();
				register(new String[] { IGDBBackend.class.getName(), GDBBackend.class.getName() },
						new Hashtable<String, String>());
				rm.done();
			}
		});
	}

	@Override
	public void shutdown(RequestMonitor rm) {
		unregister();
		if (fProcess != null)
			fProcess.destroy();
		super.shutdown(rm);
	}

	@Override
	public Process getProcess() {
		return fProcess;
	}

	/** The GDB process: no output, input discarded, exits (value 0) when destroyed. */
	private static class GdbProcess extends Process {
		private final CountDownLatch fExited = new CountDownLatch(1);
		private final InputStream fOutput = new InputStream() {
			@Override
			public int read() throws IOException {
				try {
					fExited.await();
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
				return -1;
			}
		};

		@Override
		public OutputStream getOutputStream() {
			return OutputStream.nullOutputStream();
		}

		@Override
		public InputStream getInputStream() {
			return fOutput;
		}

		@Override
		public InputStream getErrorStream() {
			return fOutput;
		}

		@Override
		public int waitFor() throws InterruptedException {
			fExited.await();
			return 0;
		}

		@Override
		public boolean waitFor(long timeout, TimeUnit unit) throws InterruptedException {
			return fExited.await(timeout, unit);
		}

		@Override
		public int exitValue() {
			if (fExited.getCount() > 0)
				throw new IllegalThreadStateException("GDB has not exited");
			return 0;
		}

		@Override
		public boolean isAlive() {
			return fExited.getCount() > 0;
		}

		@Override
		public void destroy() {
			fExited.countDown();
		}
	}
}
