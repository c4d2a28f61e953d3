// Stand-in for the Eclipse/CDT host API: a property page: a JFace preference page for one element.
package org.eclipse.ui.dialogs;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;

public abstract class PropertyPage extends PreferencePage implements IWorkbenchPropertyPage {
	private IAdaptable element;

	public IAdaptable getElement() {
		return element;
	}

	public void setElement(IAdaptable element) {
		this.element = element;
	}
}
