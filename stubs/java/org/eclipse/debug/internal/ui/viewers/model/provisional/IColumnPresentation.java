// Stand-in for the Eclipse/CDT host API: the columns a viewer shows for a model.
package org.eclipse.debug.internal.ui.viewers.model.provisional;

public interface IColumnPresentation {
	void init(IPresentationContext context);

	void dispose();

	String[] getInitialColumns();

	String getHeader(String id);
}
