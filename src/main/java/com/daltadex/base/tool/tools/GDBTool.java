/*
 * Detects the GDB version from its "--version" banner. There is no error-message override, so only
 * the base file checks report problems.
 */
package com.daltadex.base.tool.tools;

import com.daltadex.base.tool.Version;

import java.io.IOException;
import java.util.regex.Matcher;

public class GDBTool extends Tool {
	public GDBTool() {
		super(ToolID.GDB);
	}

	@Override
	public Version detectVersion() {
		setVersion(getGDBVersion());
		return getVersion();
	}

	public Version getGDBVersion() {
		Version v = executableHealthToVersion();
		
		try {
			if( getFile() != null && getFile().canExecute()) {
				Process p = Launch(new String[]{"--version"});
				Matcher matcher = matchPatternInProcessOutput(p, "GNU\\s+gdb(\\s+\\(GDB\\))?\\s+(\\d+)\\.(\\d+)(\\.(\\d+))?");
					
				if(matcher != null) {
					// An offset of 1 skips the optional "(GDB)" group. For "GNU gdb (GDB) 7.6.1",
					// groups 2, 3 and 5 give 7, 6 and 1.
					v = extractMMMVersion(matcher, 1);
				}
			}
		} catch (IOException e) {}
			
		return v;
	}
}
