package com.daltadex.base.view.profile;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.debug.SimulatorBackend;
import com.daltadex.base.editor.CEditorUtility;
import com.daltadex.base.launch.BaLaunch;
import com.daltadex.base.runtime.datamodel.profile.ExecutionProfile;
import com.daltadex.base.runtime.datamodel.profile.SegmentProfile;
import com.daltadex.base.view.BaDebugViewPart;
import com.daltadex.base.view.SimulatorVMAdapterManager;
import com.daltadex.base.view.simulator.BADebugUIConstants;
import com.daltadex.base.view.simulator.SimulatorVMAdapter;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.UIJob;

/** Profile view.  This is updated every time the simulator is stopped
 *  or a breakpoint is triggered.
 */
public class ProfileView extends BaDebugViewPart {

	/** The ID of the Profile view. This must match the ID attribute specified
	 *  for the view extension in the 'plugin.xml'.
	 */
	public static final String ID_VIEW = BADebugUIConstants.ID_PROFILE_VIEW;

	private ProfilePresentationContext presentationContext;

	// return the simulator service of the current session
	private SimulatorBackend getSimulatorService() {
		// A new tracker is created for each call and disposed once it has given the service; it
		// yields null when the session has no simulator service.
		DsfServicesTracker fServices;

		if (getActiveSession() != null) {
			fServices = new DsfServicesTracker(BASEPlugin.getBundleContext(),
				getActiveSession().getId());
			SimulatorBackend service = fServices.getService(SimulatorBackend.class);
			fServices.dispose();
			return service;
		}
		else {
			return null;
		}
	}

	/** Sets the focus on viewer's control.
	 */
	@Override
	public void setFocus() {
		getViewer().getControl().setFocus();
	}

	/** Creates a new TreeModelViewer with the tree style settings and the
	 *  profile presentation context.
	 */
	@Override
	protected Viewer createViewer(Composite parent) {
		// Created only once, so the mode survives when the viewer is re-created.
		if(presentationContext == null){
			presentationContext =
				new ProfilePresentationContext(ProfileView.ID_VIEW);
		}
        return new TreeModelViewer(parent, SWT.VIRTUAL | SWT.FULL_SELECTION, presentationContext);
	}

	/** Called whenever the viewer's input needs to be updated.
	 *  Create new viewer input in context of UI job.
	 */
	@Override
	protected void setNewViewerInput() {
		// Hidden views skip the update; becomesVisible sets the input again when the view is
		// shown.
		if(!isVisible()){
			return;
		}

		UIJob uijob = new UIJob("ProfileView.UIJob1") { //$NON-NLS-1$

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// A cancelled job still returns OK, so no error is reported.
				if (monitor.isCanceled()) {
					return new Status(IStatus.OK,BASEPlugin.getPluginID(),IStatus.OK,"",null);
				}

            	// only the SimulatorAdapter is supported right now					
            	IAdaptable viewerInputObject = new IAdaptable() {

					// Only the simulator adapter type is served, looked up for the session that is
					// active when asked; any other type gets null.
					@SuppressWarnings("unchecked")
					public Object getAdapter(Class adapter) {
						if (adapter.isAssignableFrom(SimulatorVMAdapter.class)) {
							return SimulatorVMAdapterManager.getAdapter(getActiveSession());
						}
						return null;
					}

					@Override
					public String toString() { 
						return "Profile view root"; 
					}
			    };

				// Setting new input makes the viewer fetch a fresh adapter and provider for the
				// current mode and session.
				getViewer().setInput(viewerInputObject);
				return new Status(IStatus.OK,BASEPlugin.getPluginID(),IStatus.OK,"",null);
			}
		};

    	uijob.schedule();
    	// Runs right away, while the UI job runs later.
    	SimulatorVMAdapterManager.disposeInactiveAdapters();
	}

	/** Create Action entries for the View.  No view-local actions are created.
	 */
	@Override
	protected void createActions() {
	}

	/** Override BaDebugViewPart.debugContextActivated(...) so that we can request
	 *  profile almost immediately.
	 *
	 *  @param event context event
	 */
	@Override
	protected void debugContextActivated(final DebugContextEvent event) {
		activateDebugContext(event.getContext());

		// get the list of launches that can be profiled
		Collection<BaLaunch> launches = findSelectedLaunches(event.getContext());

		for( Iterator<BaLaunch> launchIterator = launches.iterator();
			 launchIterator.hasNext();)
		{
			BaLaunch launch =  launchIterator.next();
			// launch should be active and the simulator should be up..
			if(!launch.isTerminated()){
				DsfServicesTracker tracker = new DsfServicesTracker(BASEPlugin.getBundleContext(), launch.getSession().getId());
				SimulatorBackend sim = tracker.getService(SimulatorBackend.class);
				tracker.dispose();
				if( (sim != null) && sim.hasStartupSucceded())
				{
					sim.requestProfileUpdate();
				}
			}
		}
	}

	/** Override BaDebugViewPart.debugStateChanged(...) so that we can request
	 *  profile almost immediately.
	 *
	 *  @param event context event
	 */
	@Override
	protected void debugStateChanged(DebugContextEvent event) {
		refreshProfile();
	}

	/** Refresh the profile.  This first sees if we have an active simulator that can be used
	 *  to issue a new profile request.  Otherwise it requests an update from the Session Data
	 *  Manager, which may have cached information from a recent profile request.
	 */
	public void refreshProfile(){
		SimulatorBackend sim = getSimulatorService();
		// A live simulator produces a fresh profile. Otherwise the data manager resends what it
		// has for the active session.
		if(sim != null){
			sim.requestProfileUpdate();
		} else {
			findActiveSession();
			BASEPlugin.getSessionDataManager().requestProfileDispatch(getActiveSession());
		}
	}

	/** When the view becomes visible, we want to be sure to find the active session
	 *  and set a new viewer input.
	 */
	@Override
	protected void becomesVisible() {
		super.becomesVisible();
		findActiveSession();
		setNewViewerInput();
	}

	/** Cycle the presentation mode (instruction/line/function) of the
	 *  profile and update the display.
	 */
	public void switchMode(){
		// The mode change must come before the new input and column refresh, so that headers and
		// nodes use the new mode.
		presentationContext.cycleProfileMode();
		// update the input, so that the ProfileVMProvider knows to change
		setNewViewerInput();
		TreeModelViewer tm = (TreeModelViewer)getViewer();
		// Hiding and showing the columns again makes the viewer re-read the headers, which depend
		// on the mode.
		tm.setShowColumns(false);  // required to force the column update.
		tm.setShowColumns(true); 
		// Request + update the profile
		findActiveSession();
		BASEPlugin.getSessionDataManager().requestProfileDispatch(getActiveSession());
	}

	/** Check if the element double-clicked on is a source location, and if so open
	 *  the associated source code
	 *  @param event double click event
	 */
	public void doubleClick(DoubleClickEvent event) {
		ISelection sel = event.getSelection();
		if (sel == null || !(sel instanceof TreeSelection)) return;
		TreeSelection treeSel = (TreeSelection) sel;

		// Assumes every tree element is a ProfileVMContext; any other element type makes the cast
		// throw.
		ProfileVMNode.ProfileVMContext first = (ProfileVMNode.ProfileVMContext) treeSel.getFirstElement();
		ProfileVMNode node = (ProfileVMNode) first.getVMNode();
		SegmentProfile segmentProfile = node.getSegmentProfile();
		if (segmentProfile == null)
			return;

		// Verify we have the source information
		if (segmentProfile.getSegment().getSourceLocation().getFile() == null)
			return;
		if (segmentProfile.getSegment().getSourceLocation().getLineNumber() < 0)
			return;

		// In function mode, jumping to the function is tried first; if that fails, the code falls
		// back to the line number.
		if (
				(presentationContext.getProfileMode() == ExecutionProfile.ProfileMode.FUNCTION) &&
				(CEditorUtility.navigateToFunction(segmentProfile.getSegment().getSourceLocation().getFile(),
					segmentProfile.getSegment().getSourceLocation().getFunctionName()) == true))
			return;

		CEditorUtility.navigateTo(segmentProfile.getSegment().getSourceLocation().getFile(),
			segmentProfile.getSegment().getSourceLocation().getLineNumber());
	}
}
