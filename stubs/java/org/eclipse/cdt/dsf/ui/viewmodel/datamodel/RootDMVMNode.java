// Stand-in for the Eclipse/CDT host API: DSF root VM node of a data model view; the viewer's input is its one element.
package org.eclipse.cdt.dsf.ui.viewmodel.datamodel;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.IRootVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;

public class RootDMVMNode extends AbstractVMNode implements IRootVMNode {

	public RootDMVMNode(AbstractVMProvider provider) {
		super(provider);
	}

	/** The input is no data model context, so every event may change what is below it. */
	public boolean isDeltaEvent(Object rootObject, Object event) {
		return true;
	}

	public int getDeltaFlags(Object event) {
		return IModelDelta.NO_CHANGE;
	}

	public void createRootDelta(Object rootObject, Object event, DataRequestMonitor<VMDelta> rm) {
		rm.setData(new VMDelta(rootObject, 0, IModelDelta.NO_CHANGE));
		rm.done();
	}

	public void buildDelta(Object event, VMDelta parent, int nodeOffset, RequestMonitor requestMonitor) {
		requestMonitor.done();
	}

	public void update(IHasChildrenUpdate[] updates) {
		throw new UnsupportedOperationException("The root node has no elements of its own");
	}

	public void update(IChildrenCountUpdate[] updates) {
		throw new UnsupportedOperationException("The root node has no elements of its own");
	}

	public void update(IChildrenUpdate[] updates) {
		throw new UnsupportedOperationException("The root node has no elements of its own");
	}
}
