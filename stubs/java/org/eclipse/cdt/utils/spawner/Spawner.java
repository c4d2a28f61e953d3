// Stand-in for the Eclipse/CDT host API: CDT's native process, here a Java process that can also be interrupted (SIGINT).
package org.eclipse.cdt.utils.spawner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Spawner extends Process {
	private final Process process;

	Spawner(String[] cmdarray) throws IOException {
		process = new ProcessBuilder(cmdarray).start();
	}

	public boolean isRunning() {
		return process.isAlive();
	}

	/**
	 * Sends SIGINT, as CDT's spawner does.
	 */
	public int interrupt() {
		try {
			// Signals through the external kill command, not natively as CDT does.
			return new ProcessBuilder("kill", "-INT", Long.toString(process.pid())).start().waitFor();
		} catch (IOException | InterruptedException e) {
			return -1;
		}
	}

	public OutputStream getOutputStream() {
		return process.getOutputStream();
	}

	public InputStream getInputStream() {
		return process.getInputStream();
	}

	public InputStream getErrorStream() {
		return process.getErrorStream();
	}

	public int waitFor() throws InterruptedException {
		return process.waitFor();
	}

	public int exitValue() {
		return process.exitValue();
	}

	/**
	 * Ends the process, as CDT's spawner does, leaving the streams that clients have taken open
	 * for them to read to the end and close.
	 */
	public void destroy() {
		process.toHandle().destroy();
	}

	public long pid() {
		return process.pid();
	}
}
