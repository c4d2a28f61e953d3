// Stand-in for the Eclipse/CDT host API: the debug plug-in: holds the launch manager and makes the process objects of launches.
package org.eclipse.debug.core;

import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.RuntimeProcess;

public class DebugPlugin {
	private static final DebugPlugin DEFAULT = new DebugPlugin();

	private final ILaunchManager launchManager = new LaunchManager();

	public static DebugPlugin getDefault() {
		return DEFAULT;
	}

	public ILaunchManager getLaunchManager() {
		return launchManager;
	}

	public static IProcess newProcess(ILaunch launch, Process process, String label) {
		return new RuntimeProcess(launch, process, label, null);
	}
}
