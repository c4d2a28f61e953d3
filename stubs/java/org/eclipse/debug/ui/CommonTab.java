// Stand-in for the Eclipse/CDT host API: the launch dialog's Common tab: the process console, a file for the process output and
// launching in the background.
package org.eclipse.debug.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Builds the Common tab's controls and copies four launch attributes between them and the
 * configuration; unlike Eclipse's Common tab, it has no favorites, encoding or browse controls,
 * and it never rejects an output file, since isValid stays the inherited one that returns true.
 */
public class CommonTab extends AbstractLaunchConfigurationTab {
	private static final String ATTR_CAPTURE_IN_CONSOLE = "org.eclipse.debug.ui.ATTR_CONSOLE_OUTPUT_ON";
	private static final String ATTR_CAPTURE_IN_FILE = "org.eclipse.debug.ui.ATTR_CAPTURE_IN_FILE";
	private static final String ATTR_APPEND_TO_FILE = "org.eclipse.debug.ui.ATTR_APPEND_TO_FILE";
	private static final String ATTR_LAUNCH_IN_BACKGROUND = "org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND";

	private Button console;
	private Text file;
	private Button append;
	private Button background;

	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		setControl(comp);
		console = check(comp, "Allocate console (necessary for input)");
		new Label(comp, SWT.NONE).setText("Output file:");
		file = new Text(comp, SWT.SINGLE | SWT.BORDER);
		file.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		file.addModifyListener(e -> updateLaunchConfigurationDialog());
		append = check(comp, "Append");
		background = check(comp, "Launch in background");
	}

	private Button check(Composite parent, String text) {
		Button b = new Button(parent, SWT.CHECK);
		b.setText(text);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		b.setLayoutData(gd);
		b.addListener(SWT.Selection, e -> updateLaunchConfigurationDialog());
		return b;
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(ATTR_CAPTURE_IN_CONSOLE, true);
		configuration.setAttribute(ATTR_LAUNCH_IN_BACKGROUND, true);
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			console.setSelection(configuration.getAttribute(ATTR_CAPTURE_IN_CONSOLE, true));
			file.setText(configuration.getAttribute(ATTR_CAPTURE_IN_FILE, ""));
			append.setSelection(configuration.getAttribute(ATTR_APPEND_TO_FILE, false));
			background.setSelection(configuration.getAttribute(ATTR_LAUNCH_IN_BACKGROUND, true));
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(ATTR_CAPTURE_IN_CONSOLE, console.getSelection());
		configuration.setAttribute(ATTR_CAPTURE_IN_FILE, file.getText().isEmpty() ? null : file.getText());
		configuration.setAttribute(ATTR_APPEND_TO_FILE, append.getSelection());
		configuration.setAttribute(ATTR_LAUNCH_IN_BACKGROUND, background.getSelection());
	}

	public String getName() {
		return "Common";
	}
}
