// Stand-in for the Eclipse/CDT host API: the columns a viewer shows for a model.
package org.eclipse.debug.internal.ui.viewers.model.provisional;

import org.eclipse.jface.resource.ImageDescriptor;

public interface IColumnPresentation {
	void init(IPresentationContext context);

	void dispose();

	String[] getAvailableColumns();

	String[] getInitialColumns();

	String getHeader(String id);

	ImageDescriptor getImageDescriptor(String id);

	String getId();

	boolean isOptional();
}
