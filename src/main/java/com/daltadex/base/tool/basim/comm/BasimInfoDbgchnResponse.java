/*
 * Wraps the simulator's reply to info-debug-channel and hands back its payload as the debug URL;
 * only that exact command word, in any case, selects this type.
 */
package com.daltadex.base.tool.basim.comm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasimInfoDbgchnResponse extends BasimResponse {
	
	static Pattern infoCommandPattern = Pattern.compile("\\Ainfo-debug-channel\\z", Pattern.CASE_INSENSITIVE);
	
	@Override
	public boolean matchesCommand(String commandString) {
		Matcher matcher = infoCommandPattern.matcher(commandString);
		return matcher.find();
	}
	
	public String getDebugUrl() {
		return getPayloadString();
	}
}
