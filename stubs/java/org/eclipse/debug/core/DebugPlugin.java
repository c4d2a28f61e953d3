// Stand-in for the Eclipse/CDT host API: the debug core plug-in, holder of the launch manager.
package org.eclipse.debug.core;

public class DebugPlugin {
	private static final DebugPlugin plugin = new DebugPlugin();

	private final ILaunchManager launchManager = new LaunchManager();

	public static DebugPlugin getDefault() {
		return plugin;
	}

	public ILaunchManager getLaunchManager() {
		return launchManager;
	}
}
