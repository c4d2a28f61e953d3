/*
 * Console named "xterm" that a simulator reaches through the xterm connector.
 */
package com.daltadex.base.info.console;

public class XtermConsole extends Console {

	public XtermConsole() {
		super("xterm", "xterm terminal", SimConnector.XTERM);
	}
}
