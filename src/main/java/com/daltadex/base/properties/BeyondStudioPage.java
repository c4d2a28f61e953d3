/*
 * Shows a settings page with explanatory text only, and serves both as a project property page and
 * as a workbench preference page. createContents picks its wording by whether getProject can
 * resolve the page element to a project. A project gets the project-options text; otherwise the
 * workspace-preferences text is shown. getProject takes the element as is when it is a project,
 * otherwise asks it to adapt to one, and returns null when no element is set.
 */
package com.daltadex.base.properties;

import org.eclipse.cdt.ui.dialogs.ICOptionContainer;
import org.eclipse.cdt.utils.ui.controls.ControlFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PropertyPage;


public class BeyondStudioPage extends PropertyPage 
			implements ICOptionContainer, IWorkbenchPreferencePage {

	public void init(final IWorkbench workbench) {}

	public BeyondStudioPage() {
		super();
		// The Defaults and Apply buttons are removed because the page holds no values to reset or
		// store.
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(final Composite parent) {
		// Builds a single-column composite that fills the parent, so the labels and the spacer
		// stack vertically.
		final Composite contents = ControlFactory.createCompositeEx(parent, 1, GridData.FILL_BOTH);
		((GridLayout)contents.getLayout()).makeColumnsEqualWidth = false;
		
		// A null project selects the preference-page wording, so the same class can describe
		// either context.
		if (getProject() != null) {
			ControlFactory.createLabel(contents, "This property group contains top level Beyond BA development options."); //$NON-NLS-1$
			ControlFactory.createEmptySpace(contents, 1);
			ControlFactory.createLabel(contents, "   Some of these options affect and change lower level toolchain options,"); //$NON-NLS-1$
			ControlFactory.createLabel(contents, "   for which they also act as convenient way to set and check."); //$NON-NLS-1$
		} else {
			ControlFactory.createLabel(contents, "This preference page group contains top level Beyond BA development preferences."); //$NON-NLS-1$
			ControlFactory.createEmptySpace(contents, 1);
			ControlFactory.createLabel(contents, "   Most of these settings change global preferences for whole workspace,"); //$NON-NLS-1$
			ControlFactory.createLabel(contents, "   while others may affect whole system."); //$NON-NLS-1$
		}

		return contents;
	}

	public void updateContainer() {
	}
	
	public IProject getProject() {
		IProject project = null;
		IAdaptable elem = getElement();
		if (elem instanceof IProject) {
			project = (IProject) elem;
		} else if (elem != null) {
			// Elements that are not projects themselves, such as resources or model elements, may
			// still adapt to one; the adapter can also yield null.
			project = elem.getAdapter(IProject.class);
		}
		return project;
	}

	@Deprecated
	public Preferences getPreferences() {
		throw new UnsupportedOperationException();
	}
}
