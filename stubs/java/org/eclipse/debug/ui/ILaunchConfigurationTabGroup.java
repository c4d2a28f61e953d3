// Stand-in for the Eclipse/CDT host API: the tab group the launch dialog opens for a launch configuration type and mode.
package org.eclipse.debug.ui;

public interface ILaunchConfigurationTabGroup {
	void createTabs(ILaunchConfigurationDialog dialog, String mode);

	/** @return the group's own tabs; the dialog adds the tabs plugin.xml contributes to the group. */
	ILaunchConfigurationTab[] getTabs();
}
