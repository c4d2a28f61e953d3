// Stand-in for the Eclipse/CDT host API: the debug context services of the workbench windows.
package org.eclipse.debug.ui.contexts;

import org.eclipse.ui.IWorkbenchWindow;

public interface IDebugContextManager {
	IDebugContextService getContextService(IWorkbenchWindow window);
}
