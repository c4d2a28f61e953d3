// Stand-in for the Eclipse/CDT host API: DSF model delta of an element (the viewer's input: it refreshes the viewer), its flags
// set as the nodes build it.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;

public class VMDelta implements IModelDelta {
	private int fFlags;

	/**
	 * Element and index are dropped in this stub; CDT's VMDelta keeps both for the viewer.
	 */
	public VMDelta(Object element, int index, int flags) {
		fFlags = flags;
	}

	public int getFlags() {
		return fFlags;
	}

	public void setFlags(int flags) {
		fFlags = flags;
	}
}
