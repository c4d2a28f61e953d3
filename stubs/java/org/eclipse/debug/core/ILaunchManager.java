// Stand-in for the Eclipse/CDT host API: the launch manager: the launch modes, the types and the saved configurations.
package org.eclipse.debug.core;

import org.eclipse.core.runtime.CoreException;

public interface ILaunchManager {
	String RUN_MODE = "run";
	String DEBUG_MODE = "debug";

	/** @return the type of that id, or null when no plugin.xml declares it. */
	ILaunchConfigurationType getLaunchConfigurationType(String id);

	ILaunchConfiguration[] getLaunchConfigurations(ILaunchConfigurationType type) throws CoreException;

	/** Adds a launch that has been made (the launch listeners are told). */
	void addLaunch(ILaunch launch);

	void addLaunchListener(ILaunchListener listener);

	void removeLaunchListener(ILaunchListener listener);
}
