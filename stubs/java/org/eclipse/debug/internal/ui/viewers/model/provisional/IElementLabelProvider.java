// Stand-in for the Eclipse/CDT host API: answers the viewer's label requests.
package org.eclipse.debug.internal.ui.viewers.model.provisional;

public interface IElementLabelProvider {
	void update(ILabelUpdate[] updates);
}
