/*
 * Console named "internal" that a simulator reaches through a file descriptor.
 */
package com.daltadex.base.info.console;

public class InternalConsole extends Console {

	public InternalConsole() {
		super("internal", "internal console", SimConnector.FD);
	}
}
