// Stand-in for the Eclipse/CDT host API: debug view base: a view that makes its viewer and actions in the part's composite,
// listens to double-clicks in the viewer and is told when it becomes visible.
package org.eclipse.debug.ui;

import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/** The workbench shows a view when it has made its control, so the view is visible from then on until it is disposed. */
public abstract class AbstractDebugView implements IViewPart, IDoubleClickListener {
	private IViewSite fSite;
	private Viewer fViewer;
	private boolean fVisible;

	public void init(IViewSite site) throws PartInitException {
		fSite = site;
	}

	public IViewSite getSite() {
		return fSite;
	}

	public void createPartControl(Composite parent) {
		fViewer = createViewer(parent);
		createActions();
		if (fViewer instanceof TreeModelViewer)
			((TreeModelViewer) fViewer).addDoubleClickListener(this);
		// The view counts as visible from creation until dispose in this stub, while Eclipse
		// tracks the part being shown and hidden.
		fVisible = true;
		becomesVisible();
	}

	public void dispose() {
		fVisible = false;
	}

	public Viewer getViewer() {
		return fViewer;
	}

	protected abstract Viewer createViewer(Composite parent);

	protected abstract void createActions();

	protected boolean isVisible() {
		return fVisible;
	}

	protected void becomesVisible() {
	}

	/** No double-click action is registered. */
	public void doubleClick(DoubleClickEvent event) {
	}
}
