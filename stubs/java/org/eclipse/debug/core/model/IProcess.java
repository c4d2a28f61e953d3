// Stand-in for the Eclipse/CDT host API: a process of a launch.
package org.eclipse.debug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;

public interface IProcess {
	String getLabel();

	ILaunch getLaunch();

	IStreamsProxy getStreamsProxy();

	boolean isTerminated();

	void terminate() throws DebugException;
}
