// Stand-in for the Eclipse/CDT host API: DSF view model context, an element of the viewer, made by a VM node.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.core.runtime.IAdaptable;

/** Adapts to its node's VM adapter, VM provider or node, the first that is of the type asked. */
public abstract class AbstractVMContext implements IAdaptable {
	protected final IVMNode fNode;

	public AbstractVMContext(IVMNode node) {
		fNode = node;
	}

	public IVMNode getVMNode() {
		return fNode;
	}

	public <T> T getAdapter(Class<T> adapter) {
		IVMProvider provider = fNode.getVMProvider();
		for (Object o : new Object[] { provider.getVMAdapter(), provider, fNode })
			if (adapter.isInstance(o))
				return adapter.cast(o);
		return null;
	}

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract int hashCode();
}
