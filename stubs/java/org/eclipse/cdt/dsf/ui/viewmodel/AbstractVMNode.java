// Stand-in for the Eclipse/CDT host API: DSF view model node base.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;

public abstract class AbstractVMNode implements IVMNode {
	private final IVMProvider fProvider;

	public AbstractVMNode(IVMProvider provider) {
		fProvider = provider;
	}

	public IVMProvider getVMProvider() {
		return fProvider;
	}

	public void dispose() {
	}

	/** @return false, the update being completed, when the viewer has canceled it. */
	protected boolean checkUpdate(IViewerUpdate update) {
		if (update.isCanceled()) {
			update.done();
			return false;
		}
		return true;
	}

	protected void handleFailedUpdate(IViewerUpdate update) {
		update.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.ui", "Update failed"));
		update.done();
	}
}
