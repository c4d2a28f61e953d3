// Stand-in for the Eclipse/CDT host API: the base of tab groups, which keeps the tabs createTabs sets.
package org.eclipse.debug.ui;

public abstract class AbstractLaunchConfigurationTabGroup implements ILaunchConfigurationTabGroup {
	private ILaunchConfigurationTab[] tabs;

	public ILaunchConfigurationTab[] getTabs() {
		return tabs;
	}

	protected void setTabs(ILaunchConfigurationTab[] tabs) {
		this.tabs = tabs;
	}
}
