package com.daltadex.base.view.simulator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Counters view actions.
 * 
 */
public class SimulatorViewActionDelegate implements IViewActionDelegate {
	
	/** Reference to the counters view. */
	private SimulatorStateView view;
	
	/**
	 * Dispatch actions.
	 * 
	 * @param action
	 *            Action requested.
	 */
	public void run(IAction action) {
		if (view == null)
			return;
		
		// Only the refresh and set-reference action IDs act; any other ID is ignored.
		if (action.getId().equals(
				BADebugUIConstants.ID_COUNTERS_VIEW_REFRESH)) {
			view.refreshCounters();
		} else if (action.getId().equals(
				BADebugUIConstants.ID_COUNTERS_VIEW_SETREF)) {
			view.setRef();
		}
	}

	/**
	 * Do nothing.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * Stores the reference over the view part.
	 * 
	 * @param pview
	 *            View part where this action should proxy up to.
	 */
	public void init(IViewPart pview) {
		if (pview == null)
			return;
		
		// A view of any other type leaves the view reference null, so run does nothing.
		if (SimulatorStateView.class.isAssignableFrom(pview.getClass()))
			view = (SimulatorStateView) pview;
	}

}
