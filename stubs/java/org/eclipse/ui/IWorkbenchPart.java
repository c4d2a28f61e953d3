// Stand-in for the Eclipse/CDT host API: a part (view or editor) of the workbench.
package org.eclipse.ui;

import org.eclipse.swt.widgets.Composite;

public interface IWorkbenchPart {
	void createPartControl(Composite parent);

	void dispose();

	void setFocus();
}
