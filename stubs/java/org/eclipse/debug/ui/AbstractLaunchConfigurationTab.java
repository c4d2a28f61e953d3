// Stand-in for the Eclipse/CDT host API: the base of launch dialog tabs: control, dialog, error message and push buttons.
package org.eclipse.debug.ui;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.internal.ui.SWTFactory;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractLaunchConfigurationTab implements ILaunchConfigurationTab {
	private Control control;
	private ILaunchConfigurationDialog dialog;
	private String errorMessage;

	public Control getControl() {
		return control;
	}

	protected void setControl(Control control) {
		this.control = control;
	}

	public void setLaunchConfigurationDialog(ILaunchConfigurationDialog dialog) {
		this.dialog = dialog;
	}

	protected ILaunchConfigurationDialog getLaunchConfigurationDialog() {
		return dialog;
	}

	/** Tells the dialog that a value changed, so it checks the tabs again and shows their message. */
	protected void updateLaunchConfigurationDialog() {
		if (dialog != null) {
			dialog.updateButtons();
			dialog.updateMessage();
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	protected void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isValid(ILaunchConfiguration launchConfig) {
		return true;
	}

	public Image getImage() {
		return null;
	}

	/** @return the id that tabs contributed in plugin.xml name to be placed after this one, or null. */
	public String getId() {
		return null;
	}

	protected Shell getShell() {
		return control == null ? null : control.getShell();
	}

	protected Button createPushButton(Composite parent, String label, Image image) {
		return SWTFactory.createPushButton(parent, label, image);
	}
}
