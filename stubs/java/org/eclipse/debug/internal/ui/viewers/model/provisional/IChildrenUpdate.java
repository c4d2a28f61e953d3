// Stand-in for the Eclipse/CDT host API: the viewer's request for an element's children.
package org.eclipse.debug.internal.ui.viewers.model.provisional;

public interface IChildrenUpdate extends IViewerUpdate {
	void setChild(Object child, int index);
}
