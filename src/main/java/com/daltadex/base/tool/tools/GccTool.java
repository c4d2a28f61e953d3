/*
 * Detects the compiler version in two launches. "--version" supplies major, minor and micro from
 * the "(GCC)" banner. "-v" is then searched for a "-r" revision number, which goes into the
 * version's release field. One class serves both the C and C++ compiler ids, and the required
 * minimum is 4.4.4.
 */
package com.daltadex.base.tool.tools;

import com.daltadex.base.tool.Version;

import java.io.IOException;
import java.util.regex.Matcher;

public class GccTool extends Tool {
	public static final Version GCC_REQUIRED_VERSION = new Version(4,4,4);
	
	public GccTool(ToolID toolID) {
		super(toolID);
	}
	
	@Override
	public Version detectVersion() {
		setVersion(getGCCVersion());
		return getVersion();
	}

	private Version getGCCVersion() { 
		Version ver = executableHealthToVersion();
		
		try {
			if( getFile() != null && getFile().canExecute()) {
				Process p = Launch(new String[]{"--version"});
				// For example, "gcc (GCC) 4.4.4" gives 4.4.4.
				Matcher matcher = matchPatternInProcessOutput(p, "\\(GCC\\)\\s+(\\d+)\\.(\\d+)(\\.(\\d+))?");
					
				if(matcher != null) {
					ver = extractMMMVersion(matcher);
				}
		
				//try to find revision information
				p = Launch(new String[]{"-v"});
				// The revision is five to eight digits, so the value always fits an int. For
				// example, "-r123456" sets release to 123456.
				matcher = matchPatternInProcessOutput(p, "-r(\\d{5,8})");
					
				if(matcher != null) {
					// The release is set even when the first launch matched nothing, so it may be
					// written onto a file-health or NULL_VERSION result.
					ver.release = Integer.valueOf(matcher.group(1));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ver;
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
				
			if(version.equals(Version.NULL_VERSION)) {
				return msg += "Version number not detected. Incompatible tool?";
			} else if(version.compareTo(GCC_REQUIRED_VERSION) < 0) {
				return msg += "Invalid version: detected " + version.toString() + ", required  " + GCC_REQUIRED_VERSION.toString();
			} else {
				return null;
			}				
		}
	}
}
