// Stand-in for the Eclipse/CDT host API: the code of an action plugin.xml contributes to the context menu of objects (run and
// selectionChanged of IActionDelegate, and the part the menu belongs to).
package org.eclipse.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public interface IObjectActionDelegate {
	void run(IAction action);

	void selectionChanged(IAction action, ISelection selection);

	void setActivePart(IAction action, IWorkbenchPart targetPart);
}
