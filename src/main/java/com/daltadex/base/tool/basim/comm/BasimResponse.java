/*
 * Base reply type: parses the simulator's line {qId, "command", status, "payload"} into public
 * fields, and subclasses call parseResponse first and then read payload. Status 0 means success,
 * and qId 0 marks an out-of-band reply.
 */
package com.daltadex.base.tool.basim.comm;

import com.daltadex.base.BASEPlugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasimResponse implements IBasimResponse {
	
	/**
	 * Example: {12, "info", 0, "ready"} gives qId 12, command info, status 0, payload ready;
	 * status has at most 8 digits, so it fits an int.
	 */
	static Pattern structuredResponsePattern = Pattern.compile("\\A\\{\\s*(\\d{1,16})\\s*,\\s*\"(.*)\"\\s*,\\s*(-?\\d{1,8})\\s*,\\s*\"(.*)\"\\s*\\}\\z");
	
	public long qId = 0;
	public String command = null;
	/**
	 * These defaults make an unparsed reply count as both an error and out-of-band.
	 */
	public int status = 1;
	public String payload = null;
	
	public boolean isOk() {
		if (status == 0)
			return true;
		return false;
	}
	
	public boolean isError() {
		if (status != 0)
			return true;
		return false;
	}

	public boolean isOOB() {
		if (qId == 0)
			return true;
		return false;
	}

	public String getPayloadString() {
		return payload;
	}
	
	public int getResponseStatus() {
		return status;
	}
		
	public long getQId() {
		return qId;
	}
	
	public String getCommandString() {
		return command;
	}

	public boolean parseResponse(String responseString) {
		// Set before validation, so when parsing fails the payload holds the raw line.
		payload = responseString;
		if ((responseString == null) || (responseString.length() < 2) || (responseString.charAt(0) != '{') || (responseString.charAt(responseString.length() - 1) != '}')) {
			return false;
		}
		
		Matcher matcher = structuredResponsePattern.matcher(responseString);
		if (matcher.find()) {
			try {
				qId = Long.parseLong(matcher.group(1));
				command = matcher.group(2);
				status = Integer.parseInt(matcher.group(3));
				payload = matcher.group(4);
				return true;
			} catch (NumberFormatException e) {
				BASEPlugin.logError(new StringBuilder("Error parsing basim payload (")
						.append(responseString)
						.append(")").toString(),
						e);
			}
		}
		return false;
	}
	
	public static boolean isMachineInterfaceResponse(String responseString) {
		if ((responseString == null) || (responseString.length() < 2) || (responseString.charAt(0) != '{') || (responseString.charAt(responseString.length() - 1) != '}')) {
			return false;
		}
		
		Matcher matcher = structuredResponsePattern.matcher(responseString);
		return matcher.matches();		
	}

	/**
	 * Accepts any command; subclasses narrow this with their own pattern.
	 */
	public boolean matchesCommand(String commandString) {
		return true;
	}
}
