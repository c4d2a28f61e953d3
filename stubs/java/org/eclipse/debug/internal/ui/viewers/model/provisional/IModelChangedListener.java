// Stand-in for the Eclipse/CDT host API: a viewer listening to a model proxy.
package org.eclipse.debug.internal.ui.viewers.model.provisional;

public interface IModelChangedListener {
	void modelChanged(IModelDelta delta, IModelProxy proxy);
}
