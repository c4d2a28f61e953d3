/*
 * Debug-model wrapper for the jp3 process. Its terminate first interrupts the process through the
 * CDT Spawner and waits briefly for it to exit, then runs the normal RuntimeProcess termination.
 */
package com.daltadex.base.debug;

import java.util.Map;

import org.eclipse.cdt.utils.spawner.Spawner;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.RuntimeProcess;

public class JtagProxyRuntimeProcess extends RuntimeProcess {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public JtagProxyRuntimeProcess(ILaunch launch, Process process, String name, Map attributes) {
		super(launch, process, name, attributes);
	}

	// Override the super.terminate to Interrupt the jtag-proxy process. 
	@Override
	public void terminate() throws DebugException {
		// An already terminated process is left alone.
		if (!isTerminated()) {
			abortJp3();
			super.terminate();
		}
	}

	/**
	 * For a Spawner it sends an interrupt, then checks up to 10 times at 20 ms intervals, about
	 * 200 ms in all; it returns true only if the process stopped in that time. terminate ignores
	 * the result and runs super.terminate either way.
	 */
	private boolean abortJp3() {
		Process p = getSystemProcess();
		if (p instanceof Spawner) {
			Spawner s = (Spawner)p;
			s.interrupt();
			for (int i = 0; i < 10; i++) { // wait max 200ms 
				if (!s.isRunning()) {
					return true;
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		
		return false;
	}

}
