package com.daltadex.base.view.profile;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.runtime.datamodel.ISessionDataListener;
import com.daltadex.base.runtime.datamodel.profile.ExecutionProfile;
import com.daltadex.base.runtime.datamodel.profile.SegmentProfile;
import com.daltadex.base.tool.basim.comm.BasimProfileDMEvent;
import com.daltadex.base.tool.basim.comm.BasimTerminationDMEvent;
import com.daltadex.base.tool.basim.comm.ExecutionStateDMEvent;
import com.daltadex.base.view.DummyRootVMNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.IRootVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentationFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/** VM provider for Profile view.  The VM nodes are built from the
 *  execution profile held by the session data manager.
 */
public class ProfileVMProvider extends AbstractVMProvider
		implements IColumnPresentationFactory, ISessionDataListener {

	// the DSF session object
	private final DsfSession session;

	/** Event class used to signal profile layout changes.
	 */
	public static class ProfileLayoutChanged {
	}

	/** Create a new VM provider.  This updates the view layout
	 *  and registers the data manager listener.
	 *  @param adapter VM adapter
	 *  @param presentationContext presentation context
	 *  @param session DSF session
	 */
	public ProfileVMProvider(
			AbstractVMAdapter adapter,
			IPresentationContext presentationContext,
			DsfSession session) {
		// The listener is added on the session executor. If the executor rejects the task because
		// the session is shut down, the provider simply gets no data events.
		super(adapter, presentationContext);

		this.session = session;
		try {
			session.getExecutor().execute(new Runnable() {
				public void run() {
					BASEPlugin.getSessionDataManager().addListener(ProfileVMProvider.this);
				}
			});
		}
		catch (RejectedExecutionException e) {}

		// Builds the nodes from whatever profile already exists, so an open view shows data before
		// the first event.
		setViewLayout();
	}

	@Override
	public void dispose() {
		// Removal runs on the same executor that added the listener. When the session is already
		// gone and its executor rejects the task, the listener is removed here.
		try {
			getSession().getExecutor().execute(new Runnable() {
				public void run() {
					BASEPlugin.getSessionDataManager().removeListener(ProfileVMProvider.this);
				}});
		}
		catch (RejectedExecutionException e) {
			BASEPlugin.getSessionDataManager().removeListener(ProfileVMProvider.this);
		}

		super.dispose();
	}

	/** Return the DSF session.
	 *  @return current DSF session
	 */
    public DsfSession getSession() {
		return session;
	}

	/** Return the current profile mode from the presentation context
	 *  @return profile mode (function/line/instruction)
	 */
	public ExecutionProfile.ProfileMode getProfileMode(){
		return ((ProfilePresentationContext)getPresentationContext()).getProfileMode();
	}

	/** Set up the ProfileVMNodes and root node.  This is called
	 *  both at construction and whenever the layout changes (i.e. the
	 *  information displayed in the tree is changed).
	 */
	void setViewLayout() {
		// create the root node first
		IRootVMNode root = new DummyRootVMNode(this);
		List<IVMNode> subnodes = new ArrayList<IVMNode>();

		// get the list of segment profiles first
		ExecutionProfile prof = BASEPlugin.getSessionDataManager().getExecutionProfile(getSession());
		if (prof != null) {
			prof.selectView(getProfileMode(), ExecutionProfile.Order.DESCENDING);
			List<SegmentProfile> sProf = prof.getView();
			for(int i = 0; i < sProf.size(); i++) {
				subnodes.add(new ProfileVMNode(this, getSession(), i));
			}
			addChildNodes(root, subnodes.toArray(new IVMNode[subnodes.size()]));
		}
		
		// The root is always replaced, even when empty, so stale nodes from an earlier profile or
		// mode are dropped.
		setRootNode(root);
		// Tells the viewer to refresh after the layout change.
		handleEvent(new ProfileLayoutChanged());
	}

	/** Create a IColumnPresentation object for the Profile view.
	 *  This simply returns a new ProfileViewColumnPresentation.
	 *
	 *  @param context presentation context
	 *  @param element arbitrary parameter
	 *  @return a ProfileViewColumnPresentation
	*/
	public IColumnPresentation createColumnPresentation(
			IPresentationContext context,
			Object element) {
		return new ProfileViewColumnPresentation();
	}

	/** Calls the standard id function.
	 *  @param context presentation context
	 *  @param element arbitrary parameter
	 *  @return the ID of the presentation entry
	 */
	public String getColumnPresentationId(IPresentationContext context, Object element) {
		return ProfileViewColumnPresentation.ID;
	}

	/** Passes the event to the provider's executor to be handled there.
	 *  @param event event received.  This is the same object passed to
	 *    the "dataUpdated(...)" method of this class.
	 */
	public void eventDispatched(final Object event) {
		// Checked twice: once before queuing and again on the executor, since disposal can happen
		// in between.
		if (isDisposed()) return;

		try {
			getExecutor().execute(new Runnable() {
				public void run() {
					if (isDisposed()) return;
					handleEvent(event);
				}
			});
		}
		catch (RejectedExecutionException e) {}
	}

	/** Method that registers the events that we handle and passes them back to the model
	 *  viewer.  The viewer picks the right nodes and performs an "update" on those
	 *  nodes -- filling in the new information.
	 *  @param updatedSession current DSF session
	 *  @param context the event that caused the update
	 */
	@Override
	public void dataUpdated(DsfSession updatedSession, final Object context) {
		// The event is matched by its type, so a subclass of an event class is handled as that class.
		if (context instanceof BasimProfileDMEvent) {
			// A new profile can change the number of segments, so the layout is rebuilt before the
			// event is forwarded. Termination and state events only refresh labels.
			setViewLayout();
			eventDispatched(context);
		} else if (context instanceof BasimTerminationDMEvent) {
			eventDispatched(context);
		} else if (context instanceof ExecutionStateDMEvent) {
			eventDispatched(context);
		}
	}

}
