package com.daltadex.base.launch;

import com.daltadex.base.config.ConsoleConfig;
import com.daltadex.base.debug.BaServicesShutdownSequence;

import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * GdbLaunch that also carries a ConsoleConfig; shutting down its session also shuts down the BA
 * backends.
 */
public class BaLaunch extends GdbLaunch {

	/**
	 * Set by callers; null until setConsoleConfig() is called.
	 */
	protected ConsoleConfig consoleConfig;

	/**
	 * @return the consoleConfig
	 */
	public ConsoleConfig getConsoleConfig() {
		return consoleConfig;
	}

	/**
	 * @param consoleConfig the consoleConfig to set
	 */
	public void setConsoleConfig(ConsoleConfig consoleConfig) {
		this.consoleConfig = consoleConfig;
	}

	/**
	 * @param launchConfiguration
	 * @param mode
	 * @param locator
	 */
	public BaLaunch(ILaunchConfiguration launchConfiguration, String mode,
			ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cdt.dsf.gdb.launching.GdbLaunch#shutdownSession(org.eclipse.cdt.dsf.concurrent.RequestMonitor)
	 */
	@Override
	public void shutdownSession(RequestMonitor rm) {
		// The BA backends (GDB, simulator, JTAG proxy) are shut down first; GdbLaunch then shuts
		// down its services and the session, and completes the caller's monitor.
		getSession().getExecutor().execute(new BaServicesShutdownSequence(getSession(),
				new RequestMonitor(ImmediateExecutor.getInstance(), rm) {
					@Override
					protected void handleCompleted() {
						BaLaunch.super.shutdownSession(rm);
					}
				}));
	}
	
}
