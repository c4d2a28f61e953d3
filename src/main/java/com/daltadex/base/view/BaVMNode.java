/*
 * Provides a view model node bound to one DSF session, with a DsfServicesTracker for that
 * session's services that is created in the constructor and released in dispose. Each batch of
 * viewer updates is posted as one runnable to the session executor, where checkUpdate filters the
 * requests and the accepted ones go to the matching InSessionThread method. Has-children and
 * child-count requests are answered with an error status by default, so only the children update,
 * which subclasses must implement, supplies data.
 */
package com.daltadex.base.view;

import com.daltadex.base.BASEPlugin;

import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.ConfinedToDsfExecutor;
import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;

/**
 * Base class for BASE's view model nodes
 */
public abstract class BaVMNode extends AbstractVMNode {

	private final DsfSession session;
	/**
	 * Owned by this node; it tracks the services registered under the session's ID and must be
	 * disposed together with the node.
	 */
	private final DsfServicesTracker servicesTracker;
	
	
	public BaVMNode(IVMProvider provider, DsfSession session) {
		super(provider);
		this.session = session;
		this.servicesTracker = new DsfServicesTracker(
				BASEPlugin.getBundleContext(), session.getId());		
	}
	
	
	@Override
	public void dispose() {
		// The tracker is released before the superclass disposes the node.
		servicesTracker.dispose();
		super.dispose();
	}

	
	public DsfSession getSession() {
		return session;
	}
	
	public DsfServicesTracker getServicesTracker() { 
		return servicesTracker; 
	}

	
	//
	// update() methods
	//
	
	public void update(final IHasChildrenUpdate[] updates) {
		try {
			// The whole array runs in one executor task, so all updates of a batch are processed
			// in order on the session thread.
			getSession().getExecutor().execute(new DsfRunnable() { public void run() {
				for (IHasChildrenUpdate update : updates) {						
					if (checkUpdate(update)) {
						updateHasElementsInSessionThread(update);
					}
				}
			}});
		} catch (RejectedExecutionException e) {
			// Session disposed.
			for (IViewerUpdate update : updates) {
				// When the executor refuses the task, each update in the batch is passed to
				// handleFailedUpdate instead of being dropped.
				handleFailedUpdate(update);
			}			
		}		
	}	

	@ConfinedToDsfExecutor("getSession().getExecutor()")
	protected void updateHasElementsInSessionThread(IHasChildrenUpdate update) { 
        // Not supported here; clients should update all children instead.
		update.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.ui", 10003, "Not implemented, clients should call to update all children instead.", null));
		update.done();
	}	


	public void update(final IChildrenCountUpdate[] updates) {
		try {
			getSession().getExecutor().execute(new DsfRunnable() { public void run() {
				for (IChildrenCountUpdate update : updates) {				
					if (checkUpdate(update)) {							
						updateElementCountInSessionThread(update);
					}
				}
			}});				
		} catch (RejectedExecutionException e) {
			// Session disposed.
			for (IViewerUpdate update : updates) {
				handleFailedUpdate(update);
			}						
		}
	}

	@ConfinedToDsfExecutor("getSession().getExecutor()")
	protected void updateElementCountInSessionThread(IChildrenCountUpdate update) {
        // Not supported here; clients should update all children instead.
		update.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.ui", 10003, "Not implemented, clients should call to update all children instead.", null));
		update.done();
	}  
	
	
	public void update(final IChildrenUpdate[] updates) {
		try {
			getSession().getExecutor().execute(new DsfRunnable() { public void run() {
				for (IChildrenUpdate update : updates) {					
					if (checkUpdate(update)) {						
						updateElementsInSessionThread(update);
					}
				}
			}});					
		} catch (RejectedExecutionException e) {
			// Session disposed.
			for (IViewerUpdate update : updates) {
				handleFailedUpdate(update);
			}									
		}
	}
		
	@ConfinedToDsfExecutor("getSession().getExecutor()")
	protected abstract void updateElementsInSessionThread(IChildrenUpdate update);
}
