/*
 * Acts as a root node that reports no model changes: every event gets NO_CHANGE flags, and the
 * root delta is built at index 0 with NO_CHANGE and handed back at once. The check for whether an
 * event concerns the root is left to RootDMVMNode.
 */
package com.daltadex.base.view;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.RootDMVMNode;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;

/**
 * Root Node for non-session tied BaView parts
 */
public class DummyRootVMNode extends RootDMVMNode {

	public DummyRootVMNode(AbstractVMProvider provider) {
		super(provider);
	}
	
    @Override
    public boolean isDeltaEvent(Object rootObject, Object event) {
        return super.isDeltaEvent(rootObject, event);
    }
    
    @Override
    public int getDeltaFlags(Object event) {
        return IModelDelta.NO_CHANGE;
    }

    @Override
    public void createRootDelta(Object rootObject, Object event, DataRequestMonitor<VMDelta> rm) {
        rm.setData(new VMDelta(rootObject, 0, IModelDelta.NO_CHANGE));
        rm.done();
    }
}
