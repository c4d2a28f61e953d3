package com.daltadex.base.config;

import com.daltadex.base.info.console.Console;

/**
 * Holds whether a console is enabled and, optionally, its console information.
 */
public class ConsoleConfig {
	boolean consoleEnabled;
	Console console;

	/**
	 * Creates an empty console config
	 */
	public ConsoleConfig() {

	}

	/**
	 * Creates a console configuration, with console enabled or not
	 * 
	 * @param enabled
	 *            Is the console enabled?
	 */
	public ConsoleConfig(boolean enabled) {
		consoleEnabled = enabled;
	}

	/**
	 * Creates a console configuration, with console enabled or not enabled. If
	 * a console is provided, it is set as the console info of this structure.
	 * 
	 * @param consoleEnabled
	 *            The enableness of the console
	 * @param console
	 *            The console information
	 */
	public ConsoleConfig(boolean consoleEnabled, Console console) {
		this.consoleEnabled = consoleEnabled;
		this.console = console;
	}

	/**
	 * Gets the console information
	 */
	public Console getConsole() {
		return console;
	}

	/**
	 * Sets the console information
	 * 
	 * @param console
	 *            The console information
	 */
	public void setConsole(Console console) {
		// A non-null console also enables it; passing null keeps the enabled flag as it was.
		this.console = console;
		if (console != null) {
			consoleEnabled = true;
		}
	}

	/**
	 * Checks if the console is enabled.
	 */
	public boolean isConsoleEnabled() {
		return consoleEnabled;
	}

	/**
	 * Sets the enabled status
	 * 
	 * @param consoleEnabled
	 *            The console's enabled status
	 */
	public void setConsoleEnabled(boolean consoleEnabled) {
		this.consoleEnabled = consoleEnabled;
	}

}
