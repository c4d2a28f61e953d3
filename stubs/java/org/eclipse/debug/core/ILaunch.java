// Stand-in for the Eclipse/CDT host API: a launch.
package org.eclipse.debug.core;

public interface ILaunch {
	ILaunchConfiguration getLaunchConfiguration();
}
