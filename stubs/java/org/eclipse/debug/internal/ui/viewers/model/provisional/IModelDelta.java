// Stand-in for the Eclipse/CDT host API: a change of the model, told to the viewer by a model proxy.
package org.eclipse.debug.internal.ui.viewers.model.provisional;

public interface IModelDelta {
	int NO_CHANGE = 0;
	/** The element's children and labels changed. */
	int CONTENT = 1 << 10;

	int getFlags();
}
