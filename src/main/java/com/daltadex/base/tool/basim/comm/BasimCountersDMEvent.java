/*
 * Wraps a SimulatorDMContext as a data-model event about basim counters, adding nothing to its
 * base class.
 */
package com.daltadex.base.tool.basim.comm;

import com.daltadex.base.debug.SimulatorDMContext;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;

public class BasimCountersDMEvent extends AbstractDMEvent<SimulatorDMContext> {
    public BasimCountersDMEvent(SimulatorDMContext context) {
        super(context);
    }

}
