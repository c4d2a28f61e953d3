package com.daltadex.base.launch;

import com.daltadex.base.config.ConsoleConfig;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * GdbLaunch that also carries a ConsoleConfig; shutdown behaves as in GdbLaunch.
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
		// Delegates entirely to GdbLaunch; the caller's monitor is completed by the superclass.
		super.shutdownSession(rm);
	}
	
}
