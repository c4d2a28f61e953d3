// Stand-in for the Eclipse/CDT host API: a launch; terminating it terminates its processes.
package org.eclipse.debug.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;

public class Launch implements ILaunch {
	private final ILaunchConfiguration configuration;
	private final String mode;
	private final List<IProcess> processes = new ArrayList<IProcess>();

	/**
	 * The source locator is ignored here and in setSourceLocator, unlike Eclipse's Launch, which
	 * keeps it for getSourceLocator.
	 */
	public Launch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		this.configuration = launchConfiguration;
		this.mode = mode;
	}

	public ILaunchConfiguration getLaunchConfiguration() {
		return configuration;
	}

	public String getLaunchMode() {
		return mode;
	}

	public synchronized void addProcess(IProcess process) {
		if (!processes.contains(process))
			processes.add(process);
	}

	public synchronized IProcess[] getProcesses() {
		return processes.toArray(new IProcess[0]);
	}

	public void setSourceLocator(ISourceLocator locator) {
	}

	/**
	 * A launch without processes is not terminated.
	 */
	public boolean isTerminated() {
		if (getProcesses().length == 0)
			return false;
		for (IProcess p : getProcesses())
			if (!p.isTerminated())
				return false;
		return true;
	}

	public void terminate() throws DebugException {
		for (IProcess p : getProcesses())
			if (!p.isTerminated())
				p.terminate();
	}
}
