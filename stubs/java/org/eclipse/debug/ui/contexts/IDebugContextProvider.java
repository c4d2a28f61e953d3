// Stand-in for the Eclipse/CDT host API: a part that gives the debug context (the Debug view).
package org.eclipse.debug.ui.contexts;

import org.eclipse.jface.viewers.ISelection;

public interface IDebugContextProvider {
	ISelection getActiveContext();

	void addDebugContextListener(IDebugContextListener listener);
}
