package com.daltadex.base.view.profile;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.debug.SimulatorDMContext;
import com.daltadex.base.runtime.datamodel.ExecutionStateData;
import com.daltadex.base.runtime.datamodel.SessionDataManager;
import com.daltadex.base.runtime.datamodel.profile.ExecutionProfile;
import com.daltadex.base.runtime.datamodel.profile.SegmentProfile;
import com.daltadex.base.tool.basim.comm.BasimProfileDMEvent;
import com.daltadex.base.tool.basim.comm.BasimTerminationDMEvent;
import com.daltadex.base.view.BaVMNode;

import java.util.List;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ILabelUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.swt.graphics.RGB;

/** Profile view node. */
public class ProfileVMNode extends BaVMNode implements IElementLabelProvider {

    /** Internal class that stores the information for the
     *  ProfileVMNode.
     */
    public class ProfileVMContext extends AbstractVMContext {
        /**
         * Identity of the context together with the owning node; equals and hashCode depend on
         * both.
         */
        private final SimulatorDMContext dmc;

        public ProfileVMContext(SimulatorDMContext dc) {
            super(ProfileVMNode.this);
            dmc = dc;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof ProfileVMContext)) {
                return false;
            }
            ProfileVMContext otherVmc = (ProfileVMContext) other;
            // Contexts from different nodes (different entry indexes) must stay unequal even for
            // the same session, or the viewer would merge rows.
            if (!ProfileVMNode.this.equals(otherVmc.getVMNode())) {
                return false;
            } else if (!dmc.equals(otherVmc.dmc)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            return ProfileVMNode.this.hashCode()
                + dmc.hashCode();
        }
    }

	/** index into the selected profile view */
	protected int entryIndex;

	/** Constructor for a new Profile VM node.
	 *  @param provider VM provider that owns this node
	 *  @param session current DSF session
	 *  @param entryIndex SegmentProfile index into the view
	 */
	public ProfileVMNode(
			AbstractVMProvider provider,
			DsfSession session,
			int entryIndex) {
		super(provider,session);
		this.entryIndex = entryIndex;
	}
	
	/** Convenience method that will return the profile mode from
	 *  the view's presentation context
	 *  @return profile mode (function/line/instruction)
	 */
	public ExecutionProfile.ProfileMode getProfileMode() {
		return ((ProfileVMProvider)getVMProvider()).getProfileMode();
	}	

	/** Return a hash code that contains the session hash
	 *  and entry index.
	 *  @return hash code
	 */
	@Override
	public int hashCode() {
		// Nodes for different entries get different hashes; for example, entry 3 adds 3 to the
		// base hash.
		return super.hashCode() + entryIndex;
	}

	/** Return if the passed in event needs to be delta flagged.
	 *  @param e event to handle
	 *  @return delta flags
	 */
	@Override
	public int getDeltaFlags(Object e) {
		// Profile and termination events both change the labels, so both report CONTENT; all other
		// events cause no change.
		if (e instanceof BasimProfileDMEvent) {
			return IModelDelta.CONTENT;
		} else if (e instanceof BasimTerminationDMEvent) {
			return IModelDelta.CONTENT;
		}
		return IModelDelta.NO_CHANGE;
	}

	/** Build the delta for the passed in event.
	 *  @param e event to handle
	 *  @param parentDelta parent delta object
	 *  @param nodeOffset offset of this node in the parent
	 *  @param requestMonitor request monitor
	 */
	@Override
	public void buildDelta(
			Object e,
			VMDelta parentDelta,
			int nodeOffset,
			RequestMonitor requestMonitor) {
		// Flags are OR-ed into the parent delta so that flags already set by other nodes are kept.
		if (e instanceof BasimProfileDMEvent) {
			parentDelta.setFlags(
					parentDelta.getFlags() 
					| IModelDelta.CONTENT);
		} else if (e instanceof BasimTerminationDMEvent) {
			parentDelta.setFlags(
					parentDelta.getFlags() 
					| IModelDelta.CONTENT);
		}
		// The monitor must be completed on every path, or the delta build never finishes.
		requestMonitor.done();

	}

	/** Called by the ProfileVMProvider to populate the VM nodes.
	 *  @param update data model update object
	 */
	@Override
	protected void updateElementsInSessionThread(IChildrenUpdate update) {
		// Without a session no child context can be made, so the update is failed rather than left
		// pending.
		if (getSession() == null) {
			handleFailedUpdate(update);
			return;
		}

		// Each node has exactly one child at index 0; the row it shows is chosen by entryIndex,
		// not by the child position.
		update.setChild( new ProfileVMContext(
				new SimulatorDMContext(getSession()) ), 0);
		
		update.done();
	}

	/** Fill in the labels of this node's profile entry using the current
	 *  profile information. The columns after the first one get a background
	 *  color reflecting the profile and execution state.
	 *  All updates are marked as success using IViewerUpdate.done() or
	 *  cancelled using IViewerUpdate.cancel() when no profile view is available
	 *  or it no longer holds this node's entry.
	 *  @param updates array of updates to be handled.
	 */
	public void update(ILabelUpdate[] updates) {
		SessionDataManager sdm = BASEPlugin.getSessionDataManager();

		// get the current profile view for this object
		ExecutionProfile prof = sdm.getExecutionProfile(getSession());
		// The same mode and DESCENDING order as setViewLayout must be selected here, or entryIndex
		// would point at a different segment than the one the node was built for.
		prof.selectView(getProfileMode(), ExecutionProfile.Order.DESCENDING);
		List<SegmentProfile> pv = prof.getView();

		// get the background color from the execution status
		ExecutionStateData executionState = sdm.getExecutionState(getSession());
		RGB background = new RGB(255, 255, 255);
		// Green marks a final profile, red marks a terminated run without one, and white covers
		// all other cases. The first column is never colored.
		if ((pv != null && prof.isFinal())) { // success...
			background = new RGB(196, 255, 196);
		} else if(executionState != null && executionState.hasTerminated()) { // execution terminated
			background = new RGB(255, 196, 196);
		}

		for (ILabelUpdate update : updates) {
			if (pv != null && pv.size() > entryIndex) {
				// Three columns: name, hits and time. A negative entryIndex shows the name path
				// with null data, while hits and time show "?".
				for(int i = 0; i < 3; i++){
					if(entryIndex >= 0){
						update.setLabel(getColumnLabel(i, pv.get(entryIndex)), i);
					} else {
						update.setLabel(getColumnLabel(i, null), i);
					}
					if(i>0){
						update.setBackground(background, i);
					}
				}
				update.done();
			} else {
				// With no profile view, or none that still holds this node's entry, updates are
				// cancelled instead of completed with empty labels.
				update.cancel();
			}
		}
	}

	/** Return an entry for the passed in column index
	 *  @param column 0=segment name, 1=hits, 2=time
	 *  @param data segment profile to display
	 *  @return column value as a string
	 */
	private String getColumnLabel(int column, SegmentProfile data) {
		// Null data gives "?" for the hit and time columns. Column 0 with null data dereferences
		// null.
		if((data == null) && (column > 0)){
			return "?";
		}
		switch(column) {
		case 0:
			return data.getSegment().getName();
		case 1:
			return Long.toString(data.getProfile().getHits());
		case 2:
			return Double.toString(data.getProfile().getTime());
		default:
			return "?";
		}
	}

	/** Return the SegmentProfile associated with this VM node.
	 *  @return SegmentProfile of this VM node
	 */
	public SegmentProfile getSegmentProfile(){
		SessionDataManager sdm = BASEPlugin.getSessionDataManager();
		if(sdm == null){
			return null;
		}

		// get the current profile view for this object
		ExecutionProfile prof = sdm.getExecutionProfile(getSession());
		if(prof == null){
			return null;
		}
		prof.selectView(getProfileMode(), ExecutionProfile.Order.DESCENDING);
		List<SegmentProfile> pv = prof.getView();
		// Guards against a view that has shrunk since the nodes were built; out-of-range entries
		// return null.
		if((pv != null) && (pv.size() > entryIndex)){
			return pv.get(entryIndex);
		}
		return null;

	}
}
