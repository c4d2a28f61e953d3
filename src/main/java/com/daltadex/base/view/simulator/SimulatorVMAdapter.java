package com.daltadex.base.view.simulator;

import com.daltadex.base.view.profile.ProfileVMProvider;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/**
 * Simulator adapter.
 * 
 */
public class SimulatorVMAdapter extends AbstractVMAdapter {

	/** 
	 * Debug session.
	 */
	private final DsfSession session;

	/**
	 * Creates a Simulator view model adapter.
	 *
	 * @param session The DSF session this adapter is for.
	 */
	public SimulatorVMAdapter(DsfSession session) {
		this.session = session;
	}

	/**
	 * @return The session this adapter is for.
	 */
	public DsfSession getSession() {
		return session;
	}
	
	/**
	 * Construct and return the VM provider for this adapter.
	 *  
	 * @return The VM provider for this adapter based on the given presentation 
	 * context or null if presentation context not recognized.
	 */
	@Override
	protected AbstractVMProvider createViewModelProvider(
			IPresentationContext presentationContext) {

		// The view ID picks the provider: the state view or the profile view. Any other context
		// gets no provider.
		if ( SimulatorStateView.ID_VIEW.equals( presentationContext.getId() ) ) {
			return new BASimulatorStateVMProvider(this, presentationContext, getSession());
		}
		else if ( BADebugUIConstants.ID_PROFILE_VIEW.equals( presentationContext.getId() ) ) {
			return new ProfileVMProvider(this, presentationContext, getSession());
		}
		
		return null;
	}

}
