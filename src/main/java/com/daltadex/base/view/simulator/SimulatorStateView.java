package com.daltadex.base.view.simulator;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.debug.SimulatorBackend;
import com.daltadex.base.launch.BaLaunch;
import com.daltadex.base.view.BaDebugViewPart;
import com.daltadex.base.view.SimulatorVMAdapterManager;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.internal.ui.viewers.model.provisional.PresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.UIJob;

/**
 * View for displaying simulator state data (counters).
 * 
 */
public class SimulatorStateView extends BaDebugViewPart
{
    /** Id of this view. */
	public static final String ID_VIEW =  BADebugUIConstants.ID_STATE_VIEW;

	private PresentationContext presentationContext;

	/** Returns the simulator back-end service of the active session, or null. */
	private SimulatorBackend getSimulatorService() {
	    if (getActiveSession() == null)
	        return null;
	    
    	// A new tracker is made on every call and disposed once it has given the service.
    	DsfServicesTracker fServices = new DsfServicesTracker(BASEPlugin.getBundleContext(), getActiveSession().getId());
    	SimulatorBackend service = fServices.getService(SimulatorBackend.class);
    	fServices.dispose();
    	return service;
	}

	/**
	 * Set the focus on the view.
	 */
	@Override
	public void setFocus() {
		getViewer().getControl().setFocus();
	}
	
	/**
	 * Create the simulator state view.
	 */
	@Override
	protected Viewer createViewer(Composite parent) {
	    // The presentation context is made only once, so a re-created viewer reuses the same one.
	    if (presentationContext == null)
	        presentationContext = new PresentationContext(ID_VIEW);

	    return new TreeModelViewer(parent, SWT.VIRTUAL|SWT.FULL_SELECTION, presentationContext);
	}

	/**
	 * Set root element for simulator view.
	 */
	@Override
	protected void setNewViewerInput() {
		// Input is not set while the view is hidden; becomesVisible sets it again later.
		if (!isVisible()) {
			return;
		}

		// Start a UI job and update the input of the simulator state viewer.
		UIJob uijob = new UIJob("SimulatorStateView.UIJob1") {
			@Override
			public IStatus runInUIThread( IProgressMonitor monitor ) {
				if ( monitor.isCanceled() ) {
					// A cancelled job still reports OK and leaves the current input unchanged.
					return new Status( IStatus.OK, BASEPlugin.getPluginID(), IStatus.OK, "", null );
				}

				/*
				 * Create the simulator adapter root object as viewer input
				 */
				IAdaptable viewerInputObject = new IAdaptable() {
					public Object getAdapter( Class adapter ) {
						if ( adapter.isAssignableFrom( SimulatorVMAdapter.class ) ) {
							// The adapter is looked up when it is asked for, so it follows the
							// session that is active at that moment, not when the job was
							// scheduled.
							return SimulatorVMAdapterManager.getAdapter( getActiveSession() );
						}
						else {
							return null;
						}
					}

					@Override
					public String toString() {
						return "Simulator state view root";
					}
				};
				getViewer().setInput( viewerInputObject );

				return new Status( IStatus.OK, BASEPlugin.getPluginID(), IStatus.OK, "", null );
			}
		};
		// Scheduling is asynchronous, so the disposal of stale adapters below can run before the
		// new input is set.
		uijob.schedule();

		// remove the stale adapters
		SimulatorVMAdapterManager.disposeInactiveAdapters();
	}
	
    /**
     * No actions to create.
     */
	@Override
	protected void createActions() {}
	
	/**
	 * Debug context activated event. Request data dispatch.
	 */
	@Override
	protected void debugContextActivated(DebugContextEvent event) {
		Collection<BaLaunch> launches = findSelectedLaunches(event.getContext());
		BaLaunch launch;

		// The debug context is activated before the loop, whatever the result of the per-launch
		// checks.
		activateDebugContext(event.getContext());
		for (Iterator<BaLaunch> launchIterator = launches.iterator(); launchIterator.hasNext();) {
			launch = launchIterator.next();
			if (launch.isTerminated())
				continue;

			DsfServicesTracker tracker = new DsfServicesTracker(BASEPlugin.getBundleContext(), launch.getSession().getId());
			SimulatorBackend sim = tracker.getService(SimulatorBackend.class);
			tracker.dispose();
			// Terminated launches and simulators without a successful startup are skipped, so no
			// request is sent to them.
			if ((sim == null) || (!sim.hasStartupSucceded()))
				continue;

			sim.requestSimulatorCountersUpdate();
		}
	}
	
	@Override
	protected void debugStateChanged(DebugContextEvent event) {
	    refreshCounters();
	}

	/**
	 * Update counters values.
	 */
	public void refreshCounters() {
        SimulatorBackend sim = getSimulatorService();
        if (sim != null) {
            sim.requestSimulatorCountersUpdate();
        }
        else {
            // Without a back-end the active session is looked up again and the manager re-sends
            // the counters it already holds.
            findActiveSession();
            BASEPlugin.getSessionDataManager().requestCountersDispatch(getActiveSession());
        }
    }
	    
    /**
     * Update counters reference values.
     */
    public void setRef() {
        // The session is refreshed first so the reference is reset on the current session.
        findActiveSession();
        BASEPlugin.getSessionDataManager().resetCountersRef(getActiveSession());
    }
    
    /**
     * Notification callback.
     */
	@Override
	protected void becomesVisible() {
		super.becomesVisible();
		
		findActiveSession();
		setNewViewerInput();
	}
}
