// Stand-in for the Eclipse/CDT host API: the debug plug-in: makes the process objects of launches.
package org.eclipse.debug.core;

import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.RuntimeProcess;

public class DebugPlugin {
	private static final DebugPlugin DEFAULT = new DebugPlugin();

	public static DebugPlugin getDefault() {
		return DEFAULT;
	}

	public static IProcess newProcess(ILaunch launch, Process process, String label) {
		return new RuntimeProcess(launch, process, label, null);
	}
}
