/*
 * Parses the stats-profile reply into a trace profile. After the base parser extracts the payload,
 * a cursor walks it: opening brace, a 0 or 1 final flag with tprofile{, any number of (address,
 * instructions, cycles) triples, then two closing braces.
 */
package com.daltadex.base.tool.basim.comm;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.runtime.datamodel.TraceProfileData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasimProfileResponse extends BasimResponse {

	static Pattern responseIntro = Pattern.compile("\\A\\s*\\{\\s*");
	static Pattern traceProfileIntro = Pattern.compile("([01])\\s*,\\s*tprofile\\s*\\{"); // {1, tprofile{
	static Pattern perInstructionStatPattern = Pattern.compile("\\s*\\(\\s*(\\d{1,16})\\s*,\\s*(\\d{1,16})\\s*,\\s*(\\d{1,16})\\s*\\)\\s*,?"); // (address, instructions, cycles)
	static Pattern traceProfileOutro = Pattern.compile("\\s*\\}\\s*");
	static Pattern responseOutro = Pattern.compile("\\s*\\}\\s*\\z");  // }
	static Pattern commandPattern = Pattern.compile("\\Astats(?:-| )profile", Pattern.CASE_INSENSITIVE);
		
	/**
	 * Replaced only after the whole payload parses; a failed parse keeps the earlier profile,
	 * which is null before any success.
	 */
	private TraceProfileData profile;
	
	@Override
	public boolean parseResponse(String responseString) {
		
		// Entries collect in a fresh local profile so a half-parsed reply is never exposed.
		TraceProfileData lProfile = new TraceProfileData();
		
		if (super.parseResponse(responseString)) {
			
			Matcher intro = responseIntro.matcher(getPayloadString());
			if (intro.find()) {
				// good to go
			} else {
				return false;
			}
			int pos = intro.end();
			
			Matcher tpIntro = traceProfileIntro.matcher(getPayloadString());
			// Requiring start == pos stops find from skipping unexpected text to reach a later
			// match.
			if (tpIntro.find(pos) && (tpIntro.start() == pos)) {
				lProfile.setFinal(tpIntro.group(1).equals("1"));
			} else {
				// Problem
				return false;
			}
			pos = tpIntro.end();
			
			Matcher matcher = perInstructionStatPattern.matcher(getPayloadString());
			// Example: payload {1, tprofile{(16,3,5),(20,1,1)}} gives final true and two entries;
			// the optional comma lets the last triple stand without one.
			while (matcher.find(pos) && matcher.start() == pos) {
				try {
					// At most 16 digits per number, so each value fits in a long.
					long addr = Long.parseLong(matcher.group(1)); 
					long insns = Long.parseLong(matcher.group(2));
					long cycles = Long.parseLong(matcher.group(3));
					lProfile.addProfileEntry(addr, insns, cycles);
					pos = matcher.end();
				} catch (NumberFormatException e) {
					BASEPlugin.logError(new StringBuilder("Error parsing basim payload (")
							.append(responseString)
							.append(")").toString(),
							e);
					return false;
				}
			}
			
			// A triple that failed to match leaves the cursor before it, so this closing-brace
			// check then fails.
			Matcher tpOutro = traceProfileOutro.matcher(getPayloadString());
			if (tpOutro.find(pos) && (tpOutro.start() == pos)) {
				// good to go
			} else {
				// Problem
				return false;
			}
			pos = tpOutro.end();
			
			Matcher outro = responseOutro.matcher(getPayloadString());
			if (outro.find(pos) && (outro.start() == pos)) {
				// good to go
			} else {
				// Problem
				return false;
			}
			
			// Good
			this.profile = lProfile;
			return true;
		}		
		return false;
	}	
	
	@Override
	public boolean matchesCommand(String commandString) {
		// Only the start is anchored, so stats-profile or stats profile followed by anything else
		// also matches.
		Matcher matcher = commandPattern.matcher(commandString);
		return matcher.find();
	}

	public TraceProfileData getProfile() {
		return profile;
	}
}
