// Stand-in for the Eclipse/CDT host API: the viewer's request whether an element has children.
package org.eclipse.debug.internal.ui.viewers.model.provisional;

public interface IHasChildrenUpdate extends IViewerUpdate {
	void setHasChilren(boolean hasChildren);
}
