package com.daltadex.base.launch;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the Beyond launch configuration tabs: the browse buttons that fill a file name field.
 */
public abstract class AbstractBeyondLaunchConfigurationTab extends AbstractLaunchConfigurationTab {

	/**
	 * Lets the user pick a file in the workspace. A file inside the workspace is entered as a
	 * <code>${workspace_loc:/path}</code> expression, so the configuration does not depend on where
	 * the workspace is.
	 * 
	 * @param title dialog title
	 * @param text field that receives the file name
	 */
	protected void browseWsButtonSelected(String title, Text text) {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setText(title);
		IPath workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		// The dialog opens in the workspace folder, but the user can leave it; a file outside the
		// workspace is entered as an absolute path.
		dialog.setFilterPath(workspace.toOSString());
		String file = dialog.open();
		// Null means the dialog was cancelled, and the field keeps its text.
		if (file == null) {
			return;
		}
		IPath path = new Path(file);
		if (workspace.isPrefixOf(path)) {
			// Example: workspace /home/u/ws and file /home/u/ws/proj/a.elf give /proj/a.elf,
			// entered as ${workspace_loc:/proj/a.elf}.
			String resource = path.makeRelativeTo(workspace).makeAbsolute().toString();
			file = VariablesPlugin.getDefault().getStringVariableManager().generateVariableExpression("workspace_loc", resource);
		}
		text.setText(file);
	}

	/**
	 * Lets the user pick a file anywhere in the file system; its absolute path is entered.
	 * 
	 * @param title dialog title
	 * @param text field that receives the file name
	 */
	protected void browseButtonSelected(String title, Text text) {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setText(title);
		String file = dialog.open();
		if (file != null) {
			text.setText(file);
		}
	}
}
