// Stand-in for the Eclipse/CDT host API: a page of a resource's property dialog, given the element it shows.
package org.eclipse.ui;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.IPreferencePage;

public interface IWorkbenchPropertyPage extends IPreferencePage {
	IAdaptable getElement();

	void setElement(IAdaptable element);
}
