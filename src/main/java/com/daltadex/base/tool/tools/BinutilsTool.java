/*
 * Detects the version of a binary utility by running it with "--version" and taking the first
 * whitespace-preceded dotted number in its output. The factory uses it for the assembler, archiver
 * and addr2line ids, so the constructor takes the id. The stored version must be at least 2.20.1.
 * getToolErrorMessage depends on the version that detectVersion stored, so it is only meaningful
 * after detection.
 */
package com.daltadex.base.tool.tools;

import com.daltadex.base.tool.Version;

import java.io.IOException;
import java.util.regex.Matcher;

public class BinutilsTool extends Tool {
	public static final Version BINUTILS_REQUIRED_VERSION = new Version(2,20,1);

	public BinutilsTool(ToolID toolID) {
		super(toolID);
	}

	@Override
	public Version detectVersion() { 
		setVersion(getBinutilVersion());
		return getVersion();
	}

	public Version getBinutilVersion() { 
		// If the launch fails or no line matches, this file-health code stays as the result.
		Version v = executableHealthToVersion();
		
		try {
			if( getFile() != null && getFile().canExecute()) {
				Process p = Launch(new String[] {"--version"});
				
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
				
			// This branch runs only after the base file checks passed. A stored NULL_VERSION here
			// means the executable ran but no output line produced a version.
			if(version.equals(Version.NULL_VERSION)) {
				return msg += "Version number not detected. Incompatible tool?";
			} else if(version.compareTo(BINUTILS_REQUIRED_VERSION) < 0) {
				return msg += "Invalid version: detected " + version.toString() + ", required  " + BINUTILS_REQUIRED_VERSION.toString();
			} else {
				return null;
			}				
		}
	}
}
