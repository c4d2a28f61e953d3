// Stand-in for the Eclipse/CDT host API: DSF view model node: gives the elements of one kind below its parent's elements.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;

public interface IVMNode {
	IVMProvider getVMProvider();

	void update(IHasChildrenUpdate[] updates);

	void update(IChildrenCountUpdate[] updates);

	void update(IChildrenUpdate[] updates);

	/** @return the IModelDelta flags the event gives this node's elements (0: none). */
	int getDeltaFlags(Object event);

	void buildDelta(Object event, VMDelta parent, int nodeOffset, RequestMonitor requestMonitor);

	void dispose();
}
