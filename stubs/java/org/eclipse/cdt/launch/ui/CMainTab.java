// Stand-in for the Eclipse/CDT host API: CDT's Main launch tab: the C/C++ project and the program (application) to launch.
package org.eclipse.cdt.launch.ui;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Builds a tab of two plain text fields for the project and program names and stores them trimmed;
 * CDT's own Main tab also has Browse buttons and further controls, which this stub lacks.
 */
public class CMainTab extends AbstractLaunchConfigurationTab {
	/** The build settings are not shown: nothing is built before a launch here. */
	public static final int INCLUDE_BUILD_SETTINGS = 1;
	public static final int DONT_CHECK_PROGRAM = 2;

	private final int flags;
	private Text project;
	private Text program;

	public CMainTab(int flags) {
		this.flags = flags;
	}

	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		setControl(comp);
		project = field(comp, "Project:");
		program = field(comp, "C/C++ Application:");
	}

	private Text field(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.addModifyListener(e -> updateLaunchConfigurationDialog());
		return text;
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(CDebugUtils.ATTR_PROJECT_NAME, "");
		configuration.setAttribute(CDebugUtils.ATTR_PROGRAM_NAME, "");
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			project.setText(configuration.getAttribute(CDebugUtils.ATTR_PROJECT_NAME, ""));
			program.setText(configuration.getAttribute(CDebugUtils.ATTR_PROGRAM_NAME, ""));
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(CDebugUtils.ATTR_PROJECT_NAME, project.getText().trim());
		configuration.setAttribute(CDebugUtils.ATTR_PROGRAM_NAME, program.getText().trim());
	}

	public boolean isValid(ILaunchConfiguration launchConfig) {
		setErrorMessage(null);
		try {
			CDebugUtils.verifyCProject(launchConfig);
			if ((flags & DONT_CHECK_PROGRAM) == 0)
				CDebugUtils.verifyProgramPath(launchConfig);
		} catch (CoreException e) {
			setErrorMessage(e.getStatus().getMessage());
			return false;
		}
		return true;
	}

	public String getName() {
		return "Main";
	}
}
