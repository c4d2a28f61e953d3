// Stand-in for the Eclipse/CDT host API: the code of an action plugin.xml contributes to a view (run and selectionChanged of
// IActionDelegate, and the view it acts on).
package org.eclipse.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public interface IViewActionDelegate {
	void init(IViewPart view);

	void run(IAction action);

	void selectionChanged(IAction action, ISelection selection);
}
