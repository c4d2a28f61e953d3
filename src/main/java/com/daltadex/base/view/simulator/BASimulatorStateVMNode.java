/*
 * Shows one simulator counter, either instructions or cycles as chosen by the constructor
 * property, as a single two-column row in a debug tree view. When the viewer asks for children,
 * the node supplies one context that wraps a simulator data model context for its session. When
 * the viewer asks for labels, it reads the current counters and execution state from the plugin's
 * session data manager and fills in the name and value columns. Counter and termination events
 * mark the parent's content as changed, so the viewer asks for the row's labels again.
 */
package com.daltadex.base.view.simulator;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.debug.SimulatorDMContext;
import com.daltadex.base.runtime.datamodel.BasimCountersData;
import com.daltadex.base.runtime.datamodel.ExecutionStateData;
import com.daltadex.base.runtime.datamodel.SessionDataManager;
import com.daltadex.base.tool.basim.comm.BasimCountersDMEvent;
import com.daltadex.base.tool.basim.comm.BasimTerminationDMEvent;
import com.daltadex.base.view.BaVMNode;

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

/**
 * Simulator state view model node.
 * 
 */
public class BASimulatorStateVMNode extends BaVMNode implements IElementLabelProvider
{
    
    /** Node property for the instruction counter. */
    protected static final int SIM_STATE_INSNS = 0;
    
    /** Node property for the cycle counter. */
    protected static final int SIM_STATE_CYCLES = 1;

    /** Counter displayed by this node. */
    protected int nodeProperty;
    
    /** View model context wrapping a simulator data model context. */
    public class SimulatorVMContext extends AbstractVMContext {
        private final SimulatorDMContext dmc;

        /** Constructor.
         * @param dc Debug simulator context. */
        public SimulatorVMContext(SimulatorDMContext dc) {
            super(BASimulatorStateVMNode.this);
            dmc = dc;
        }

        /** Simulator context equality. */
        @Override
        public boolean equals(Object other) {
            if (!(other instanceof SimulatorVMContext)) {
                return false;
            }

            SimulatorVMContext otherVmc = (SimulatorVMContext)other;
            // Both the owning node and the wrapped data model context must match; a matching
            // session alone does not make two contexts equal.
            if (BASimulatorStateVMNode.this.equals(otherVmc.getVMNode())
                    && dmc.equals(otherVmc.dmc))
            {
                return true;
            }
            
            return false;
        }

        /** Simulator context hash generator. */
        @Override
        public int hashCode() {
            // Built from the same two parts that equals compares, so contexts that are equal also
            // hash alike.
            return BASimulatorStateVMNode.this.hashCode() + dmc.hashCode();
        }
    }
    
    /** Constructor.
     * @param provider Provider that will contain this node.
     * @param session DSF session.
     * @param property Node type/description. 
     */
    public BASimulatorStateVMNode(AbstractVMProvider provider, DsfSession session, int property) {
        super(provider, session);
        nodeProperty = property;
    }

    /**
     * Node hash code.
     */
    @Override
    public int hashCode() {
        // Adds the counter property to the inherited hash; for example, an instruction node adds 0
        // and a cycle node adds 1 on top of the base value.
        return super.hashCode() + nodeProperty;
    }

    /**
     * Returns flags for delta computing.
     * 
     */
    public int getDeltaFlags(Object e) {
        if (e instanceof BasimCountersDMEvent) {
            return IModelDelta.CONTENT;
        }
        else if (e instanceof BasimTerminationDMEvent) {
            return IModelDelta.CONTENT;            
        }
        else {
            return IModelDelta.NO_CHANGE;
        }
    }

    /**
     * Compute deltas.
     */
    public void buildDelta(Object e, VMDelta parent, int nodeOffset, RequestMonitor rm) {
        // Any other event leaves the parent's flags unchanged, but the monitor is still completed
        // below.
        if (e instanceof BasimCountersDMEvent) {
            parent.setFlags(parent.getFlags() | IModelDelta.CONTENT);
        }
        else if (e instanceof BasimTerminationDMEvent) {
            parent.setFlags(parent.getFlags() | IModelDelta.CONTENT);            
        }
        rm.done();
    }

    /**
     * Populate update event.
     */
    @Override
    protected void updateElementsInSessionThread(IChildrenUpdate update) {
        // Test if session is still valid.
        if (getSession() == null) {
            // With no session there is nothing to wrap, so the update is failed and no child is
            // set.
            handleFailedUpdate(update);
            return;
        }
        
        // Set child info
        update.setChild(new SimulatorVMContext(new SimulatorDMContext(getSession())), 0);
        
        // Exactly one child is reported, at index 0, and a new context is built on every call;
        // equals lets the viewer match it to the earlier one.
        update.done();
    }
    
    /**
     * Update label events.
     */
    public void update(ILabelUpdate[] updates) {
        SessionDataManager sdm = BASEPlugin.getSessionDataManager();
        BasimCountersData counters = sdm.getCounters(getSession());
        ExecutionStateData executionState = sdm.getExecutionState(getSession());
        // White is kept when the counters are not final and execution has not terminated.
        RGB background = new RGB(0xff, 0xff, 0xff);

        // Green when counters are final, red when execution terminated otherwise.
        if ((counters != null) && counters.isFinal()) {
            // Final counters take precedence, so a run that is both final and terminated shows
            // green.
            background = new RGB(0xc4, 0xff, 0xc4);
        }
        else if ((executionState != null) && executionState.hasTerminated()) {
            background = new RGB(0xff, 0xc4, 0xc4);
        }

        for (ILabelUpdate update : updates) {
            // Column 0 holds the counter name and column 1 its value; only the value column is
            // coloured.
            for (int col = 0; col < 2; col++) {
                update.setLabel(getColumnLabel(col, counters),col);
                if (col > 0)
                    update.setBackground(background, col);
            }
            update.done();
        }
    }
    
    /** Returns the label of the given column for this node's counter. */
    private String getColumnLabel(int column, BasimCountersData data) {
        // With no counter data only the value column shows "?", while column 0 still gets its
        // name; this check comes before the switch, which reads data only for column 1.
        if ((data == null) && (column > 0))
            return "?";
    	
        switch(nodeProperty) {
        case SIM_STATE_INSNS:
            if (column == 0) {
                return "instructions";
            }
            else if (column == 1) {
                // A reference of 0 shows the raw count; otherwise the count since the reference is
                // shown with the total, for example a count of 1500 with a reference of 1000 gives
                // "500 [total: 1500]".
                if (data.getInsnCountRef() == 0) {
                    return Long.toString(data.getInstructionCount());
                }
                else {
                    return Long.toString(data.getInstructionCount() - data.getInsnCountRef())
                        + " [total: "
                        + Long.toString(data.getInstructionCount())
                        + "]";
                }
            }
            break;
        case SIM_STATE_CYCLES:
            if (column == 0) {
                return "cycles";
            }
            else if (column == 1) {
                // Same rule as for instructions, using the cycle count and its reference.
                if (data.getCycleCountRef() == 0) {
                    return Long.toString(data.getCycleCount());
                }
                else {
                    return Long.toString(data.getCycleCount() - data.getCycleCountRef())
                        + " [total: "
                        + Long.toString(data.getCycleCount())
                        + "]";
                }
            }
            break;
        }
        
        // Reached for an unknown property or for a column index other than 0 or 1.
        return "?";
    }
}
