// Stand-in for the Eclipse/CDT host API: DSF view model adapter: answers a viewer through the VM provider of its presentation context.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentationFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxyFactory;

public interface IVMAdapter extends IElementContentProvider, IModelProxyFactory, IColumnPresentationFactory {
}
