// Stand-in for the Eclipse/CDT host API: a system process of a launch; its output is kept by stream monitors and shown, as the
// process console would show it, on standard output with the process label before each line.
package org.eclipse.debug.core.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IStreamListener;

public class RuntimeProcess implements IProcess {
	private final ILaunch launch;
	private final Process process;
	private final String name;
	private IStreamsProxy streamsProxy;

	/**
	 * The attributes map is ignored and no debug events are fired, unlike Eclipse's
	 * RuntimeProcess, which keeps the attributes and reports creation and termination.
	 */
	public RuntimeProcess(ILaunch launch, Process process, String name, Map attributes) {
		this.launch = launch;
		this.process = process;
		this.name = name;
		streamsProxy = createStreamsProxy();
		launch.addProcess(this);
	}

	public String getLabel() {
		return name;
	}

	public ILaunch getLaunch() {
		return launch;
	}

	protected Process getSystemProcess() {
		return process;
	}

	public IStreamsProxy getStreamsProxy() {
		return streamsProxy;
	}

	protected IStreamsProxy createStreamsProxy() {
		final Monitor out = new Monitor(process.getInputStream());
		final Monitor err = new Monitor(process.getErrorStream());
		return new IStreamsProxy() {
			public IStreamMonitor getOutputStreamMonitor() {
				return out;
			}

			public IStreamMonitor getErrorStreamMonitor() {
				return err;
			}

			public void write(String input) throws IOException {
				process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
				process.getOutputStream().flush();
			}
		};
	}

	public boolean isTerminated() {
		return !process.isAlive();
	}

	public void terminate() throws DebugException {
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Reads one stream of the process line by line on its own thread. */
	private class Monitor extends Thread implements IStreamMonitor {
		private final InputStream stream;
		private final StringBuffer contents = new StringBuffer();
		private final List<IStreamListener> listeners = new CopyOnWriteArrayList<IStreamListener>();

		Monitor(InputStream stream) {
			this.stream = stream;
			setDaemon(true);
			start();
		}

		public void run() {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
				// Listeners get whole lines decoded as UTF-8, each ending in a single newline,
				// unlike Eclipse, which passes on chunks as read in the launch's encoding.
				for (String line; (line = r.readLine()) != null;) {
					String text = line + "\n";
					synchronized (this) {
						contents.append(text);
					}
					System.out.println("[" + name + "] " + line);
					for (IStreamListener l : listeners)
						l.streamAppended(text, this);
				}
			} catch (IOException e) {
				// the process ended
			}
		}

		public void addListener(IStreamListener listener) {
			listeners.add(listener);
		}

		public synchronized String getContents() {
			return contents.toString();
		}

		public void removeListener(IStreamListener listener) {
			listeners.remove(listener);
		}
	}
}
