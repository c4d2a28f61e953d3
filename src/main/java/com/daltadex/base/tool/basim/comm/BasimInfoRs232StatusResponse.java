/*
 * Turns the reply to info-rs232-status into a connection flag. The base parser first splits out
 * the payload, which must then be exactly connected or disconnected, in any case, to set the flag.
 */
package com.daltadex.base.tool.basim.comm;

import com.daltadex.base.BASEPlugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasimInfoRs232StatusResponse extends BasimResponse {

	static Pattern infoCommandPattern = Pattern.compile("\\Ainfo-rs232-status\\z", Pattern.CASE_INSENSITIVE);
	static Pattern infoResponsePattern;
	
	static {
		infoResponsePattern = Pattern.compile("\\A(connected|disconnected)\\z", Pattern.CASE_INSENSITIVE);
	}
	
	/**
	 * Stays false until a reply reading connected is parsed; a rejected reply leaves the previous
	 * value in place.
	 */
	private boolean connected = false;
	
	@Override
	public boolean matchesCommand(String commandString) {
		Matcher matcher = infoCommandPattern.matcher(commandString);
		return matcher.find();
	}
		
	@Override
	public boolean parseResponse(String responseString) {		
		// Gives up at once if the base envelope does not parse, so from here payload holds the
		// fourth quoted field.
		if (super.parseResponse(responseString)) {
			
			Matcher matcher = infoResponsePattern.matcher(payload);
			
			if (matcher.find() && matcher.start() == 0)
			{
				try {
					if(payload.equalsIgnoreCase("connected"))
						this.connected = true;
					if(payload.equalsIgnoreCase("disconnected"))
						this.connected = false;
					return true;
				} catch (NumberFormatException e) {
					BASEPlugin.logError(new StringBuilder("Error parsing basim payload (")
							.append(responseString)
							.append(")").toString(),
							e);
				}
			}
		}		
		return false;
	}

	public boolean isConnected()
	{
		return this.connected;
	}
}
