// Stand-in for the Eclipse/CDT host API: listens to the debug context (what is selected in the Debug view).
package org.eclipse.debug.ui.contexts;

public interface IDebugContextListener {
	void debugContextChanged(DebugContextEvent event);
}
