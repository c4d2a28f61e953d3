// Stand-in for the Eclipse/CDT host API: the debug context of a workbench window.
package org.eclipse.debug.ui.contexts;

import org.eclipse.jface.viewers.ISelection;

public interface IDebugContextService {
	ISelection getActiveContext();

	void addDebugContextListener(IDebugContextListener listener);

	void removeDebugContextListener(IDebugContextListener listener);

	void addDebugContextProvider(IDebugContextProvider provider);
}
