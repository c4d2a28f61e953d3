// Stand-in for the Eclipse/CDT host API: a tab of the launch dialog, which edits some attributes of a launch configuration.
package org.eclipse.debug.ui;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface ILaunchConfigurationTab {
	void createControl(Composite parent);

	Control getControl();

	void setLaunchConfigurationDialog(ILaunchConfigurationDialog dialog);

	/** Gives a new configuration the tab's default values. */
	void setDefaults(ILaunchConfigurationWorkingCopy configuration);

	/** Shows the configuration's values in the tab's controls. */
	void initializeFrom(ILaunchConfiguration configuration);

	/** Writes the controls' values into the configuration. */
	void performApply(ILaunchConfigurationWorkingCopy configuration);

	/** @return whether the tab's values are valid; if not, getErrorMessage tells why. */
	boolean isValid(ILaunchConfiguration launchConfig);

	String getErrorMessage();

	String getName();

	Image getImage();
}
