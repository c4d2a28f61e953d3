package com.daltadex.base.view.profile;

import com.daltadex.base.view.simulator.BADebugUIConstants;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/** ProfileViewActionDelegate that handles the actions created for this view.
 */
public class ProfileViewActionDelegate implements
		IViewActionDelegate {

	private ProfileView view;

	/** Check the ID of the action passed into the run function and execute the
	 *  corresponding action. IDs are found in the plugin.xml file.
	 *  @param action action encapsulation
	 */
	public void run(IAction action) {
		// init leaves the view null unless it received a ProfileView, so the actions do nothing
		// then.
		if(view == null){
			return;
		}
		// These action IDs must match the ones declared for the view's actions; an unknown ID does
		// nothing.
		if(action.getId().equals(BADebugUIConstants.ID_PROFILE_VIEW_REFRESH)) {
			view.refreshProfile();
		} else if(action.getId().equals(BADebugUIConstants.ID_PROFILE_VIEW_MODE)) {
			view.switchMode();
		}
	}

	/** Does nothing. State is not saved.
	 *  @param action action encapsulation
	 *  @param selection current selection
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/** Get the view associated with this ProfileViewActionDelegate.
	 *  @param viewPart the view that is associated with the menu.
	 */
	public void init(IViewPart viewPart) {
		if(viewPart == null){
			return;
		}
		// Accepts ProfileView and its subclasses; any other part leaves the view unset.
		if(ProfileView.class.isAssignableFrom(viewPart.getClass())){
			view = (ProfileView)viewPart;
		}
	}
}
