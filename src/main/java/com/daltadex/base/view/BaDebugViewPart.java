/*
 * Tracks at most one DSF session as the view's active session and calls setNewViewerInput each
 * time that session changes by ID. The view registers for debug context and launch events in init
 * and removes those listeners in dispose. Context events carrying the ACTIVATED flag go to
 * debugContextActivated and all others go to debugStateChanged. activateDebugContext reduces a
 * selection to its BaLaunch objects, and only a single launch yields a session. When no context is
 * active, findActiveSession falls back to the last session started, and launchAdded adopts the
 * session of a newly added BaLaunch.
 */
package com.daltadex.base.view;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.launch.BaLaunch;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.contexts.IDebugContextManager;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * BASE's variant of AbstractDebugView, which ensures that only one current session context
 * is tracked, and that event listeners are added to the launch and debug context managers.
 */
public abstract class BaDebugViewPart extends BaViewPart 
	implements IDebugContextListener, ILaunchListener {

	/**
	 * Guarded by this object's monitor: it is read and written only through the synchronized
	 * methods below.
	 */
	private DsfSession activeSession;
	
	/**
	 * Callback to populate/update content of the view when activeSession changes
	 */
	protected abstract void setNewViewerInput();
	
	// Callbacks from IDebugContextListener
	protected abstract void debugStateChanged(DebugContextEvent event);
	protected abstract void debugContextActivated(DebugContextEvent event);
			
	@Override
	public void init(IViewSite site) throws PartInitException {
		// super.init must run first so that getSite() is set before listeners are registered
		// against it.
		super.init(site);
		wireListeners();
	}

	@Override
	public void dispose() {
		// Listeners are removed before super.dispose so that no further events reach a view being
		// torn down.
		unwireListeners();
		super.dispose();
	}

	protected void wireListeners() {
		DebugUITools.addPartDebugContextListener(this.getSite(), this);
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
	}
	
	protected void unwireListeners() {
		DebugUITools.removePartDebugContextListener(this.getSite(), this);
		DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
	}
	
	/**
	 * Implement the IDebugContextListener
	 */
	public void debugContextChanged(DebugContextEvent event) {
		// Any event whose flags include the ACTIVATED bit counts as an activation, even if other
		// bits are set; every other event is a state change.
		if ((event.getFlags() & DebugContextEvent.ACTIVATED) > 0) {
			debugContextActivated(event);
		} else {
			debugStateChanged(event);
		}
	}
	
	protected void activateDebugContext(ISelection context) {
		// Zero launches or more than one clear the session. For example, frames selected under two
		// different launches give two entries and no active session, while two frames of one
		// launch collapse to one entry and select its session.
		Collection<BaLaunch> launches = findSelectedLaunches(context);
        int numberOfSelectedLaunches = launches.size();
        switch (numberOfSelectedLaunches) {
        case 0:
        	// no selected launch -- no active session
        	selectActiveSession(null);
        	break;
        case 1:
            selectActiveSession(launches.iterator().next().getSession());
        	break;
        default:
            selectActiveSession(null);
        	break;
        }
		
	}
	
	/**
	 * Null or unrecognised selections give an empty list, which activateDebugContext treats as no
	 * session. Tree selections are checked first because a tree selection is also a structured
	 * selection.
	 */
	protected Collection<BaLaunch> findSelectedLaunches(ISelection selectedContext) {
		if (selectedContext == null) {
			return new LinkedList<BaLaunch>();
		}
		
        if (ITreeSelection.class.isInstance(selectedContext)) {
            return findSelectedLaunches((ITreeSelection) selectedContext);
		}
        
        if (selectedContext instanceof IStructuredSelection) {
        	return findSelectedLaunches((IStructuredSelection) selectedContext);
        }
		
		return new LinkedList<BaLaunch>();
	}
	
	/**
	 * Only the first segment of each path is examined, so a launch counts only when it is the root
	 * of a selected path; duplicates are skipped with a linear contains check.
	 */
	protected Collection<BaLaunch> findSelectedLaunches(ITreeSelection treeSelection) {
		LinkedList<BaLaunch> launches = new LinkedList<BaLaunch>();
		for (TreePath path : treeSelection.getPaths()) {
			if (BaLaunch.class.isInstance(path.getFirstSegment())) {
				BaLaunch launch = (BaLaunch) path.getFirstSegment();
				if (!launches.contains(launch)) {
					launches.add(launch);
				}
			}
		}
		return launches;
	}
	
	/**
	 * Only the first selected element is considered, so at most one launch is returned; the list
	 * from Arrays.asList is fixed-size.
	 */
	protected Collection<BaLaunch> findSelectedLaunches(IStructuredSelection structSelection) {
		if (BaLaunch.class.isInstance(structSelection.getFirstElement())) {
			BaLaunch launch = (BaLaunch) structSelection.getFirstElement();
			return Arrays.asList(launch);
		}
		return new LinkedList<BaLaunch>();
	}
	
	/**
	 * Sessions are compared by ID, so selecting the same session again does not rebuild the viewer
	 * input. setNewViewerInput runs only on a real change, including a change to null, and it runs
	 * while this object's lock is held.
	 */
	protected synchronized void selectActiveSession(DsfSession session) {
		
		if (session != null) {
			if (activeSession == null || 
				!session.getId().equals(activeSession.getId())) {
				activeSession = session;
				setNewViewerInput();
			}
		} else if (activeSession != null) {
			activeSession = null;
			setNewViewerInput();
		}
	}

  	protected synchronized DsfSession getActiveSession() {
		return activeSession;
	}

	protected synchronized void findActiveSession() {
  		// A session that is already chosen is kept; the lookup below runs only while none is set.
  		if (activeSession != null) {
  			return;
  		}
		// try to find an active session first
		activateDebugContext(getActiveDebugContext());
		
		// if our view isn't in linked-debugging mode, there won't be an active context.
  		if (activeSession == null) {
  			// Fallback for when the debug context does not select exactly one launch.
  			selectActiveSession(BASEPlugin.getSessionDataManager().getLastSessionStarted());
  		}
	}
	
	protected ISelection getActiveDebugContext() {
		IDebugContextManager dcManager = DebugUITools.getDebugContextManager();
		// Returns null when the workbench window has no context service, and findSelectedLaunches
		// turns that into an empty result.
		IDebugContextService dcService = dcManager.getContextService(this.getSite().getWorkbenchWindow());
		if (dcService == null) {
			return null;
		}
		return dcService.getActiveContext();
	}

	public void launchAdded(ILaunch launch) {
		// Launches that are not BaLaunch instances are ignored.
		if (!BaLaunch.class.isAssignableFrom(launch.getClass())) {
			return;
		}
		ISelection dc = getActiveDebugContext();
		// A non-empty debug context takes priority, so a new launch becomes active only when
		// nothing is selected.
		if (dc != null && !dc.isEmpty()) {
			return;
		}
		selectActiveSession(((BaLaunch) launch).getSession());
	}

	public void launchRemoved(ILaunch launch) { }
	public void launchChanged(ILaunch launch) { }
}
