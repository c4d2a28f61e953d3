// Stand-in for the Eclipse/CDT host API: a request of the tree model viewer about one element, completed by done().
package org.eclipse.debug.internal.ui.viewers.model.provisional;

import org.eclipse.core.runtime.IStatus;

public interface IViewerUpdate {
	Object getElement();

	IPresentationContext getPresentationContext();

	void setStatus(IStatus status);

	void done();

	void cancel();

	boolean isCanceled();
}
