// Stand-in for the Eclipse/CDT host API: answers the viewer's requests for an element's children.
package org.eclipse.debug.internal.ui.viewers.model.provisional;

public interface IElementContentProvider {
	void update(IChildrenCountUpdate[] updates);

	void update(IChildrenUpdate[] updates);

	void update(IHasChildrenUpdate[] updates);
}
