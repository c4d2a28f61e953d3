// Stand-in for the Eclipse/CDT host API: tells a viewer the changes of the model below its input.
package org.eclipse.debug.internal.ui.viewers.model.provisional;

public interface IModelProxy {
	void addModelChangedListener(IModelChangedListener listener);

	void dispose();
}
