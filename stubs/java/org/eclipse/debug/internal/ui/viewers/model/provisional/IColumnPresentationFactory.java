// Stand-in for the Eclipse/CDT host API: gives the viewer the column presentation of its input.
package org.eclipse.debug.internal.ui.viewers.model.provisional;

public interface IColumnPresentationFactory {
	IColumnPresentation createColumnPresentation(IPresentationContext context, Object element);
}
