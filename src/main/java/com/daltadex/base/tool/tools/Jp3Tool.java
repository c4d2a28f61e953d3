/*
 * Detects the version of the JP3 tool by launching it with no arguments and taking the first
 * whitespace-preceded dotted number in its output. The stored version must be at least 1.2.0. As
 * with the other subclasses, getToolErrorMessage judges the version that detectVersion last
 * stored.
 */
package com.daltadex.base.tool.tools;

import com.daltadex.base.tool.Version;

import java.io.IOException;
import java.util.regex.Matcher;

public class Jp3Tool extends Tool {
	public static final Version REQUIRED_VERSION = new Version(1,2,0);
	
	public Jp3Tool() {
		super(ToolID.JP3);
	}
	
	@Override
	public Version detectVersion() {
		setVersion(getjp3Version());
		return getVersion();
	}
	
	public Version getjp3Version() {
		Version v = executableHealthToVersion();
		
		try {
			if( getFile() != null && getFile().canExecute()) {
				// An empty array passes only the executable path, so the version is read from
				// whatever a bare launch prints. Reading stops at the first matching line.
				Process p = Launch(new String[0]);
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
				
			// This point is only reached when the file exists and is executable. NULL_VERSION then
			// means the launch produced no line matching the pattern.
			if(version.equals(Version.NULL_VERSION)) {
				return msg += "Version number not detected. Incompatible tool?";
			} else if(version.compareTo(REQUIRED_VERSION) < 0) {
				return msg += "Invalid version: detected " + version.toString() + ", required  " + REQUIRED_VERSION.toString();
			} else {
				return null;
			}				
		}
	}
}
