/*
 * Detects the GNU make version from its "--version" banner, matched case-insensitively anywhere in
 * a line. Only the base file checks report errors.
 */
package com.daltadex.base.tool.tools;

import com.daltadex.base.tool.Version;

import java.io.IOException;
import java.util.regex.Matcher;

public class GNUMakeTool extends Tool {
	public GNUMakeTool() {
		super(ToolID.MAKE);
	}
	
	@Override
	public Version detectVersion() {
		setVersion(getMakeVersion());
		return getVersion();
	}
	
	public Version getMakeVersion() {
		Version v = executableHealthToVersion();
		
		try {
			if( getFile() != null && getFile().canExecute()) {
				Process p = Launch(new String[]{"--version"});
				// For example, "GNU Make 3.81" gives 3.81 with no micro part, because group 4
				// stays null.
				Matcher matcher = matchPatternInProcessOutput(p, "GNU\\s+Make*+\\s+(\\d+)\\.(\\d+)(\\.(\\d+))?");
					
				if(matcher != null) {
					v = extractMMMVersion(matcher);
				}
			}
		} catch (IOException e) {}
			
		return v;
	}
}
