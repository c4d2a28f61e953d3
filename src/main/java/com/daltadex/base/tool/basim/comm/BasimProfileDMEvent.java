/*
 * DSF data-model event carrying only a simulator context; receivers tell it apart by its type.
 */
package com.daltadex.base.tool.basim.comm;

import com.daltadex.base.debug.SimulatorDMContext;

import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;

public class BasimProfileDMEvent extends AbstractDMEvent<SimulatorDMContext> {

	public BasimProfileDMEvent(SimulatorDMContext context) {
		super(context);
	}

}
