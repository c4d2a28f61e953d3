// Stand-in for the Eclipse/CDT host API: a launch: a configuration run in a mode, with its processes.
package org.eclipse.debug.core;

import org.eclipse.debug.core.model.IProcess;

public interface ILaunch {
	ILaunchConfiguration getLaunchConfiguration();

	String getLaunchMode();

	void addProcess(IProcess process);

	IProcess[] getProcesses();

	boolean isTerminated();

	void terminate() throws DebugException;
}
