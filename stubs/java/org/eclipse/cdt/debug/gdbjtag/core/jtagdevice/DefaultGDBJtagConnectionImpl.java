// Stand-in for the Eclipse/CDT host API: default GDB JTAG device with a connection string: generic GDB commands.
package org.eclipse.cdt.debug.gdbjtag.core.jtagdevice;

import java.util.Collection;

import org.eclipse.cdt.debug.gdbjtag.core.IGDBJtagConnection;

public class DefaultGDBJtagConnectionImpl implements IGDBJtagDevice, IGDBJtagConnection {

	@Override
	public void doRemote(String connection, Collection<String> commands) {
		if (connection != null && !connection.isEmpty())
			addCmd(commands, "-target-select " + connection);
	}

	@Override
	public void doRemote(String ip, int port, Collection<String> commands) {
		addCmd(commands, "-target-select remote " + ip + ":" + port);
	}

	@Override
	public void doReset(Collection<String> commands) {
		addCmd(commands, "monitor reset");
	}

	/** The delay is in seconds. */
	@Override
	public void doDelay(int delay, Collection<String> commands) {
		if (delay > 0)
			addCmd(commands, "monitor sleep " + delay);
	}

	@Override
	public void doLoadImage(String imageFileName, String imageOffset, Collection<String> commands) {
		addCmd(commands, "load " + escapeScpaces(imageFileName) + " " + imageOffset);
	}

	@Override
	public void doLoadSymbol(String symbolFileName, String symbolOffset, Collection<String> commands) {
		if (symbolOffset == null || symbolOffset.isEmpty())
			addCmd(commands, "symbol-file " + escapeScpaces(symbolFileName));
		else
			addCmd(commands, "add-symbol-file " + escapeScpaces(symbolFileName) + " " + symbolOffset);
	}

	/** The PC is given in hexadecimal without prefix. */
	@Override
	public void doSetPC(String pc, Collection<String> commands) {
		addCmd(commands, "set $pc=0x" + pc);
	}

	@Override
	public void doStopAt(String stopAt, Collection<String> commands) {
		addCmd(commands, "tbreak " + stopAt);
	}

	@Override
	public void doContinue(Collection<String> commands) {
		addCmd(commands, "continue");
	}

	/** Adds the command as one line, newline included, so that joined commands stay separate lines. */
	protected void addCmd(Collection<String> commands, String cmd) {
		commands.add(cmd + "\n");
	}

	/** Quotes a file name that holds spaces. */
	protected String escapeScpaces(String file) {
		return file.indexOf(' ') >= 0 ? "\"" + file + "\"" : file;
	}
}
