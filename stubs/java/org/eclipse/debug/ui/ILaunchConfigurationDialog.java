// Stand-in for the Eclipse/CDT host API: the launch dialog as its tabs see it.
package org.eclipse.debug.ui;

public interface ILaunchConfigurationDialog {
	/** Checks the tabs again and enables Apply only when all of them are valid. */
	void updateButtons();

	/** Shows the error message of the first tab that is not valid. */
	void updateMessage();
}
