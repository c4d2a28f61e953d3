// Stand-in for the Eclipse/CDT host API: DSF view model provider: the tree of VM nodes that a view shows.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxyFactory;

public interface IVMProvider extends IElementContentProvider, IModelProxyFactory {
	IVMAdapter getVMAdapter();
}
