// Stand-in for the Eclipse/CDT host API: makes the model proxy of a viewer's input.
package org.eclipse.debug.internal.ui.viewers.model.provisional;

public interface IModelProxyFactory {
	IModelProxy createModelProxy(Object element, IPresentationContext context);
}
