/*
 * Detects the simulator tool's version by running it with "-v" and taking the first output line
 * that holds a dotted number. It then checks that number against a minimum of 0.2.4. detectVersion
 * stores the value that getBasimVersion finds, and getToolErrorMessage reads that stored value, so
 * detection must run before the error check can judge the version.
 */
package com.daltadex.base.tool.tools;

import com.daltadex.base.tool.Version;

import java.io.IOException;
import java.util.regex.Matcher;

public class BasimTool extends Tool {	
	public final static Version BASIM_REQUIRED_VERSION = new Version(0,2,4);
	
	public BasimTool() {
		super(ToolID.BASIM);
	}
	
	@Override
	public Version detectVersion() {
		setVersion(getBasimVersion());
		return getVersion();
	}

	public Version getBasimVersion() {
		// The result starts as the file-health code, so a missing or non-executable file, a failed
		// launch or an unmatched output all return that code instead of a parsed version.
		Version v = executableHealthToVersion();
		
		try {
			if( getFile() != null && getFile().canExecute()) {
				Process p = Launch(new String[]{"-v"});
				// For example, a line "sim 0.2.4" fills groups 1, 2 and 4 with 0, 2 and 4, which
				// gives 0.2.4. "sim 0.2" leaves group 4 null and gives 0.2.
				Matcher matcher = matchPatternInProcessOutput(p, "\\s+(\\d+)\\.(\\d+)(\\.(\\d+))?");
					
				if(matcher != null) {
					v = extractMMMVersion(matcher);
				}
			}
		} catch (IOException e) {}
			
		return v;
	}
		

	@Override
	public String getToolErrorMessage(boolean showPath) {
		if( super.getToolErrorMessage(showPath) != null) {
			return super.getToolErrorMessage(showPath);
		}
		else {
			String msg = new String();
			
			if(showPath && file != null) {
				msg += "(" + file.getAbsolutePath() + ") ";
			}
				
			// This point is only reached when the base check found the file present and
			// executable. NULL_VERSION here means the launch gave no matching line.
			if(version.equals(Version.NULL_VERSION)) {
				return msg += "Version number not detected. Incompatible tool?";
			} else if(version.compareTo(BASIM_REQUIRED_VERSION) < 0) {
				return msg += "Invalid version: detected " + version.toString() + ", required  " + BASIM_REQUIRED_VERSION.toString();
			} else {
				return null;
			}				
		}
	}
}
