/*
 * Wraps the reply to the plain info command and returns its payload unchanged as the info text;
 * only the exact word info, in any case, selects this type.
 */
package com.daltadex.base.tool.basim.comm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasimInfoResponse extends BasimResponse {
	static Pattern infoCommandPattern = Pattern.compile("\\Ainfo\\z", Pattern.CASE_INSENSITIVE);
	static Pattern infoResponsePattern;
	
	@Override
	public boolean matchesCommand(String commandString) {
		Matcher matcher = infoCommandPattern.matcher(commandString);
		return matcher.find();
	}

	public String getInfo() {
		return getPayloadString();
	}
}
