package com.daltadex.base.debug.setup;

import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * GDB command control of BA launches: completing its initialization runs the BA final launch
 * sequence with the launch's attributes.
 */
public class BaGdbJtagControl extends GDBControl {

	public BaGdbJtagControl(DsfSession session, ILaunchConfiguration config, CommandFactory factory) {
		super(session, config, factory);
	}

	@Override
	protected Sequence getCompleteInitializationSequence(Map<String, Object> attributes, RequestMonitorWithProgress rm) {
		// Replaces the default completion sequence. The attributes and request monitor are passed
		// on unchanged, and the new sequence reports its result to rm.
		return new BaGdbDsfFinalLaunchSequence(getSession(), attributes, rm);
	}
}
