/*
 * Holds a console's short name, long name and the connector kind through which a simulator reaches
 * it; each subclass fixes all three in its constructor.
 */
package com.daltadex.base.info.console;

public class Console {

	public enum SimConnector {
		/** File */
		FILE,
		/** File descriptor */
		FD,
		/** TCP socket */
		TCP,
		/** xterm terminal */
		XTERM,
	}

	protected String name;
	protected String longName;
	protected SimConnector simConnector;

	public Console(String name, String longName, SimConnector connector) {
		this.name = name;
		this.longName = longName;
		simConnector = connector;
	}

	public String getName() {
		return name;
	}

	public String getLongName() {
		return longName;
	}

	public SimConnector getSimConnector() {
		return simConnector;
	}
}
