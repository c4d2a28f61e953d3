// Stand-in for the Eclipse/CDT host API: GDB JTAG device: builds the GDB commands for each launch action.
package org.eclipse.cdt.debug.gdbjtag.core.jtagdevice;

import java.util.Collection;

/** Each method adds its GDB command lines (each ending in a newline) to the collection. */
public interface IGDBJtagDevice {
	void doRemote(String ip, int port, Collection<String> commands);

	void doReset(Collection<String> commands);

	void doDelay(int delay, Collection<String> commands);

	void doLoadImage(String imageFileName, String imageOffset, Collection<String> commands);

	void doLoadSymbol(String symbolFileName, String symbolOffset, Collection<String> commands);

	void doSetPC(String pc, Collection<String> commands);

	void doStopAt(String stopAt, Collection<String> commands);

	void doContinue(Collection<String> commands);
}
