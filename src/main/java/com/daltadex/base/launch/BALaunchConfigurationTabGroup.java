package com.daltadex.base.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Defines the tab structure for the launch UI; it has no tabs.
 */
public class BALaunchConfigurationTabGroup
extends AbstractLaunchConfigurationTabGroup
{

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// An empty tab array still has to be passed to setTabs, so the dialog gets a defined tab
		// set.
		ILaunchConfigurationTab[] tabArray = {};
		this.setTabs(tabArray);
	}

}
