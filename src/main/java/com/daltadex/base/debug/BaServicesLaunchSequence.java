/*
 * Builds the DSF service startup steps for a launch. The inherited GDB service steps run first,
 * followed by steps chosen from the launch configuration's deployment target. Simulator and
 * JTAG-proxy targets each get one step that creates the matching backend through the launch's
 * service factory and initializes it. A custom target gets no backend step; it only stores the
 * console configuration on the launch. A PuTTY console step is appended last when the
 * configuration asks for it.
 */
package com.daltadex.base.debug;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.launch.BaLaunch;
import com.daltadex.base.launch.LaunchConfigurationProxy;

import java.util.ArrayList;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.launching.ServicesLaunchSequence;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;

public class BaServicesLaunchSequence extends ServicesLaunchSequence {

	DsfSession session;

	GdbLaunch launch;

	ILaunchConfiguration launchConfig;

	/**
	 * Session and launch are kept because the steps run later, after getSteps returns, and need
	 * them to create the services.
	 */
	public BaServicesLaunchSequence(DsfSession session, final GdbLaunch launch, ILaunchConfiguration launchConfig, IProgressMonitor pm) {
		super(session, launch, pm);
		this.launchConfig=launchConfig;
		this.session=session;
		this.launch=launch;
	}

	@Override
	public Step[] getSteps() {
		Step[] superSteps = super.getSteps();
		ArrayList<Step> mySteps = new ArrayList<Step>();
		
		LaunchConfigurationProxy lcp = new LaunchConfigurationProxy(launchConfig);
		try {
			// If reading the target throws CoreException, or the target is not one of the handled
			// cases, only the inherited steps are returned, so no backend or PuTTY step runs.
			switch (lcp.getDeploymentTarget()) {
			case SIMULATOR:
				mySteps.add(new Step() {
					@Override
					public void execute(RequestMonitor rm) {
						SimulatorBackend backend = launch.getServiceFactory().createService(SimulatorBackend.class, session, launch.getLaunchConfiguration(), launch);
						backend.initialize(rm);
					}
				});
				break;
			case JP3PROXY:
				mySteps.add(new Step() {
					@Override
					public void execute(RequestMonitor rm) {
						JtagProxyBackend backend = launch.getServiceFactory().createService(JtagProxyBackend.class, session, launch.getLaunchConfiguration(), launch);
						backend.initialize(rm);
					}
				});
				break;
			case CUSTOM_TARGET:
				// No backend; the launch gets the console config (serial port) that PuTTYBackend reads.
				((BaLaunch) launch).setConsoleConfig(lcp.getConsoleFromProperties());
				break;
			default:
				throw new IllegalArgumentException("Invalid deployment target");
			}
		} catch (CoreException e) {
			e.printStackTrace();
			BASEPlugin.logError("Error performing deployment specific services startup",e);
			return superSteps;
		} catch (IllegalArgumentException e) {
			BASEPlugin.logError("Unexpected deployment target");
			return superSteps;
		}
		
		// Added after the target step, so it starts only once that step's backend has finished
		// initializing, for example after the JTAG proxy backend has stored the console
		// configuration on the launch.
		if (lcp.requiresPuttyConsole())
			mySteps.add(createPuttyStep());

		Step[] myStepsArray = new Step[mySteps.size()];
		myStepsArray = mySteps.toArray(myStepsArray);
		
		// Inherited steps come first, then this class's own: with 5 inherited and 2 own, the
		// result has 7 steps and the own ones sit at indices 5 and 6.
		Step[] rSteps = new Step[myStepsArray.length + superSteps.length];
		System.arraycopy(superSteps, 0, rSteps, 0, superSteps.length);
		System.arraycopy(myStepsArray, 0, rSteps, superSteps.length, myStepsArray.length);
		
		return rSteps;
	}

	/**
	 * The sequence's request monitor goes straight to the backend's initialize, so the sequence
	 * advances only when the PuTTY backend reports completion.
	 */
	private Step createPuttyStep() {
		return new Step() {
			@Override
			public void execute(RequestMonitor rm) {
				PuTTYBackend backend = launch.getServiceFactory().createService(PuTTYBackend.class, session, launch.getLaunchConfiguration(), launch);
				backend.initialize(rm);
			}
		};
	}

}
