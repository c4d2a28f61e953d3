// Stand-in for the Eclipse/CDT host API: the base of CDT's project property pages: OK and Cancel end the property dialog's
// working copy of the project's settings (CDTPropertyManager).
package org.eclipse.cdt.ui.newui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

public abstract class AbstractPage extends PropertyPage {

	protected Control createContents(Composite parent) {
		return new Composite(parent, SWT.NONE);
	}

	public boolean performOk() {
		CDTPropertyManager.performOk(this);
		return true;
	}

	public boolean performCancel() {
		CDTPropertyManager.performCancel(this);
		return true;
	}
}
