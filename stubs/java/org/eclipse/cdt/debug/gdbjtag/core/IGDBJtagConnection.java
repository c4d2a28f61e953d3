// Stand-in for the Eclipse/CDT host API: GDB JTAG device reached through a connection string.
package org.eclipse.cdt.debug.gdbjtag.core;

import java.util.Collection;

public interface IGDBJtagConnection {
	/** Adds the GDB commands that connect to the target given by the connection string. */
	void doRemote(String connection, Collection<String> commands);
}
