/*
 * DSF data-model event carrying only a simulator context; receivers tell it apart by its type.
 */
package com.daltadex.base.tool.basim.comm;

import com.daltadex.base.debug.SimulatorDMContext;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;

public class ExecutionStateDMEvent extends AbstractDMEvent<SimulatorDMContext> {

	public ExecutionStateDMEvent(SimulatorDMContext context) {
		super(context);
	}

}
