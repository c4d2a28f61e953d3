/*
 * Describes a PuTTY terminal console and turns its settings into PuTTY command-line arguments.
 * Callers choose a connection through one of the setters, each of which overwrites host and the
 * connection type. They may name a saved session, then call getPuttyArguments. The default is raw
 * TCP to localhost port 11111.
 */
package com.daltadex.base.info.console;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.launch.LaunchUtilities;

import java.util.ArrayList;
import java.util.Collection;

public class PuTTYConsole extends Console {

	public enum ConnectionType {
		SERIAL,
		RAW_TCP,
	}

	public enum Parity {
		NONE,
		ODD,
		EVEN,
	}

	public enum Flow {
		NONE,
		XONXOFF,
		RTSCTS,
		DSRDTR,
	}

	private ConnectionType connectionType = ConnectionType.RAW_TCP;
	private String host = "localhost:11111";
	private String session;
	private String serialConfig = null;

	public PuTTYConsole() {
		super("putty", "PuTTY terminal", SimConnector.TCP);
		session = null;
	}

	/**
	 * Switches to raw TCP on a free local port, e.g. port 50123 gives host "localhost:50123".
	 */
	public void setConnectionRandomLocalTcp() {
		int port = LaunchUtilities.findFreePort();
		setConnectionTcp("localhost:" + String.valueOf(port));
	}

	public void setConnectionTcp(String urlString) {
		host = urlString;
		connectionType = ConnectionType.RAW_TCP;
	}

	public void setSerialConnection() {
		host = null;
		connectionType = ConnectionType.SERIAL;
	}

	public void setSerialConnection(
		String port, int baudrate, int dataBits, float stopBits, Parity parity, Flow flow) {
		host = port;
		connectionType = ConnectionType.SERIAL;
		// Builds baud,data,stop,parity,flow, e.g. 9600 baud, 8 data bits, 1 stop bit, no parity
		// and RTS/CTS give "9600,8,1,n,R".
		serialConfig = "";
		serialConfig += String.valueOf(baudrate);
		serialConfig += "," + String.valueOf(dataBits);
		String stopBitsStr = "1";
		// Stop bits snap to one of three values: 1.25 or less gives 1, strictly between 1.25 and
		// 1.75 gives 1.5, and 1.75 or more gives 2.
		if(stopBits > 1.25 && stopBits < 1.75)
			stopBitsStr = "1.5";
		if(stopBits >= 1.75)
			stopBitsStr = "2";
		serialConfig += "," + stopBitsStr;
		switch(parity) {
		case ODD:
			serialConfig += ",o";
			break;
		case EVEN:
			serialConfig += ",e";
			break;
		default:
			serialConfig += ",n";
			break;
		}
		switch(flow) {
		case XONXOFF:
			serialConfig += ",X";
			break;
		case RTSCTS:
			serialConfig += ",R";
			break;
		case DSRDTR:
			serialConfig += ",D";
			break;
		default:
			serialConfig += ",N"; // None
			break;
		}
	}

	public void setSession(String session) {
		this.session = session;
	}

	public Collection<String> getPuttyArguments() {
		ArrayList<String> arguments = new ArrayList<>();
		if(session != null && !session.isEmpty()) {
			arguments.add("-load");
			arguments.add(session);
		}
		switch(connectionType) {
		case SERIAL:
			if(host != null) {
				arguments.add("-serial");
				arguments.add(host);
				if(serialConfig != null) {
					arguments.add("-sercfg");
					arguments.add(serialConfig);
				}
			}
			break;
		case RAW_TCP:
			arguments.add("-raw");
			// A host of "localhost:11111" yields -raw -P 11111 localhost. Without a colon, only
			// the host follows -raw. More than one colon logs an error but still uses the first
			// two parts.
			String[] srv = host.split(":");
			if(srv.length > 1) {
				arguments.add("-P");
				arguments.add(srv[1]);
			}
			if(srv.length > 0)
				arguments.add(srv[0]);
			if(srv.length > 2)
				BASEPlugin.logError("Invalid number of arguments for raw TCP connection: " + host);
			break;
		default:
			break;

		}
		return arguments;
	}

	/**
	 * Returns the host string only for raw TCP; any serial setting gives null.
	 */
	public String getBasimServerUrl() {
		if(connectionType == ConnectionType.RAW_TCP) {
			return host;
		}
		return null;
	}
}
