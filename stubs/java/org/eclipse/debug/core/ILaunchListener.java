// Stand-in for the Eclipse/CDT host API: listens to the launches the launch manager holds.
package org.eclipse.debug.core;

public interface ILaunchListener {
	void launchAdded(ILaunch launch);

	void launchRemoved(ILaunch launch);

	void launchChanged(ILaunch launch);
}
