/*
 * Wraps the reply to info-rs232-channel and hands back its payload as the console URL; only that
 * exact command word, ignoring case, selects this type.
 */
package com.daltadex.base.tool.basim.comm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasimInfoRs232chnResponse extends BasimResponse {
	
	static Pattern infoCommandPattern = Pattern.compile("\\Ainfo-rs232-channel\\z", Pattern.CASE_INSENSITIVE);
	
	@Override
	public boolean matchesCommand(String commandString) {
		Matcher matcher = infoCommandPattern.matcher(commandString);
		return matcher.find();
	}
	
	public String getConsoleUrl() {
		return getPayloadString();
	}
}
