// Stand-in for the Eclipse/CDT host API: DSF root VM node, the node of the viewer's input.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;

public interface IRootVMNode extends IVMNode {
	boolean isDeltaEvent(Object rootObject, Object event);

	void createRootDelta(Object rootObject, Object event, DataRequestMonitor<VMDelta> rm);
}
