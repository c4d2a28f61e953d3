package com.daltadex.base.view.simulator;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.runtime.datamodel.ISessionDataListener;
import com.daltadex.base.tool.basim.comm.BasimCountersDMEvent;
import com.daltadex.base.tool.basim.comm.BasimTerminationDMEvent;
import com.daltadex.base.tool.basim.comm.ExecutionStateDMEvent;
import com.daltadex.base.view.DummyRootVMNode;

import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.IRootVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentationFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/** Simulator view model provider. */
public class BASimulatorStateVMProvider extends AbstractVMProvider
	implements IColumnPresentationFactory, ISessionDataListener {
	
	/** DSF session. */
	private final DsfSession session;

	/** Constructor.
	 * @param adapter VMAdapter running this provider.
	 * @param presentationContext Presentation context.
	 * @param session DSF session.
	 */
	public BASimulatorStateVMProvider(AbstractVMAdapter adapter,
			IPresentationContext presentationContext, DsfSession session) {
		super(adapter, presentationContext);
		this.session = session;
        
        // The listener is registered on the session executor. If that executor rejects the task,
        // for example because the session has shut down, the provider is still built but receives
        // no data updates.
        try {
            session.getExecutor().execute(new Runnable() {
                public void run() {
                    BASEPlugin.getSessionDataManager().addListener(BASimulatorStateVMProvider.this);
                }});
            }
        catch (RejectedExecutionException e) { /* do nothing */ }

		// The layout is built last, once the session field it reads has been set.
		setViewLayout();
	}

	/**
	 * Disposes the vm provider.  Remove view from listeners.
	 */
    @Override
	public void dispose() {
        try {
            // Removal runs on the same session executor as registration. A rejected task is
            // ignored, and the provider is still disposed.
            getSession().getExecutor().execute(new Runnable() {
                public void run() {
                    BASEPlugin.getSessionDataManager().removeListener(BASimulatorStateVMProvider.this);
                }});
            }
        catch (RejectedExecutionException e) { /* do nothing */ }
        
        super.dispose();
    }

	/**
	 * @return The DSF session this provider pertains to.
	 */
	public DsfSession getSession() {
		return session;
	}
	
	/** Create the view root node containing view elements. */
	private void setViewLayout()
	{
        IRootVMNode root = new DummyRootVMNode(this);
        
        IVMNode insCountNode = new BASimulatorStateVMNode(this, getSession(), BASimulatorStateVMNode.SIM_STATE_INSNS);
        IVMNode cycCountNode = new BASimulatorStateVMNode(this, getSession(), BASimulatorStateVMNode.SIM_STATE_CYCLES);
        // The instruction row comes before the cycle row, in this array order.
        addChildNodes(root, new IVMNode[] { insCountNode, cycCountNode });

        setRootNode(root);
	}

	/**
	 * @return The column presentation for the viewer column configuration. 
	 */
	public IColumnPresentation createColumnPresentation(IPresentationContext context, Object element) {
        return new SimulatorViewColumnPresentation();
    }

	/** Returns column configuration ID. */
	public String getColumnPresentationId(IPresentationContext context, Object element) {
		return SimulatorViewColumnPresentation.ID;
	}

	/** Handles receiving data from the listeners. 
	 * 
	 * @param event Event delivered.
	 */
	public void eventDispatched(final Object event) {
        // Disposal is checked both here and again on the executor, since the provider can be
        // disposed between the two.
        if (isDisposed()) return;
        try {
            getExecutor().execute(new Runnable() {
                public void run() {
                    if (isDisposed()) return;
                    handleEvent(event);
                }});
        }
        catch (RejectedExecutionException e) {
            // Ignore events that occur after the provider has been disposed.
        }
    }
	

	/**
	 * Handles data changed in the session data manager.
	 * @param updatedSession Session whose data has changed.
	 * @param context Changed data object.
	 */
    public void dataUpdated(DsfSession updatedSession, Object context) {
        // isAssignableFrom is tested on the event's class, so only these exact classes or their
        // superclasses are forwarded, not subclasses. Other data is ignored; a null context would
        // throw.
        if (context.getClass().isAssignableFrom(BasimCountersDMEvent.class)) {
            eventDispatched(context);
        }
        else if (context.getClass().isAssignableFrom(BasimTerminationDMEvent.class)) {
            eventDispatched(context);
        }
        else if (context.getClass().isAssignableFrom(ExecutionStateDMEvent.class)) {
            eventDispatched(context);
        }
    }

}
