/*
 * Wraps the reply to info-simulator; the simulator counts as waiting to terminate only when the
 * payload is exactly terminating, compared case-sensitively.
 */
package com.daltadex.base.tool.basim.comm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasimInfoSimulatorResponse extends BasimResponse {
	
	static Pattern infoCommandPattern = Pattern.compile("\\Ainfo-simulator\\z", Pattern.CASE_INSENSITIVE);
	
	@Override
	public boolean matchesCommand(String commandString) {
		Matcher matcher = infoCommandPattern.matcher(commandString);
		return matcher.find();
	}
	
	public boolean isTerminationWait() {
		return getPayloadString().equals("terminating");
	}
}
