// Stand-in for the Eclipse/CDT host API: the viewer's request for the number of an element's children.
package org.eclipse.debug.internal.ui.viewers.model.provisional;

public interface IChildrenCountUpdate extends IViewerUpdate {
	void setChildCount(int numChildren);
}
