/*
 * Base type for external command-line tools. It holds a tool id, the executable File and the
 * detected Version, and it maps each id to candidate file names, search subdirectories and a
 * display name. Subclasses override detectVersion: they launch the file, scan its merged output
 * with matchPatternInProcessOutput, and build a Version from the matched groups with
 * extractMMMVersion, falling back to the codes from executableHealthToVersion. setFile must be
 * called before detection. getToolErrorMessage checks only the file and leaves version checks to
 * subclasses.
 */
package com.daltadex.base.tool.tools;

import com.daltadex.base.tool.Version;
import com.daltadex.base.toolchains.os.OSDetector;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tool {
	/**
	 * Set once at construction. Every per-instance lookup below switches on it.
	 */
	protected ToolID   tool;
	/**
	 * Replaced by detectVersion or setVersion. toString and getVersionMessage both allow for null.
	 */
	protected Version  version = null;
	protected File     file = null;	

	/**
	 * Marker that appears among the subdirectory entries returned below. Its place in each list
	 * differs by tool.
	 */
	public static final String PATHKEYWORD = "$PATH$";
	
	
	/**
	 * Protected, so only subclasses and same-package code such as the factory can create a tool.
	 */
	protected Tool(ToolID toolID) {
		tool = toolID;
		version = new Version();
	}

	public String[] getToolFileNames() { return getToolFileNames(tool); }
	public String[] getToolSubdirs() { return getToolSubdirs(tool); }
	public String getToolLongName()   { return getToolName(tool); }
	public String getToolNameAndFilename() { 
		if(file != null) {
			return  getToolLongName() + " (" + file.getName() + ")";
		} else {
			return getToolLongName();
		}
	}
	
	/**
	 * Returns file name templates in listed order, with the "{p}" and "{s}" placeholders left
	 * unexpanded. For JP3, the name built from OSDetector's numeric architecture comes before
	 * plain "jp3{s}".
	 */
	public static String[] getToolFileNames(ToolID tool) {
		switch(tool) {
			default: return new String[0];
			
			case GCC:      return new String[]{"{p}gcc{s}"};
			case GPP:      return new String[]{"{p}g++{s}"};
			case AS:       return new String[]{"{p}as{s}"};
			case AR:       return new String[]{"{p}ar{s}"};
			case ADDR2LINE:return new String[]{"{p}addr2line{s}"};
			case GDB:      return new String[]{"{p}gdb{s}"};
			case MAKE:     return new String[]{"gmake{s}", "make{s}" };
			case BASIM:    return new String[]{"{p}sim{s}", "{p}sim.ba1{s}", "{p}sim.ba2{s}", "{p}basim{s}", "sim{s}" };
			case JP3:      return new String[]{"jp3." + Integer.toString(OSDetector.getArch()) + "{s}", "jp3{s}" };
			case PUTTY:    return new String[]{"putty{s}", "puttytel{s}" };
			case PLINK:    return new String[]{"plink{s}" };
			case LIBUSBWIN32: 
				// Off Windows, the driver installers get a single sentinel name rather than an
				// empty array.
				if(OSDetector.getOS() != OSDetector.OS.windows) {
					return new String[]{"internal-configuration-error"}; 

				} else {
					return new String[]{"inf-wizard{s}"};	
				}
				
			case ZADIG_USB: 
				if(OSDetector.getOS() != OSDetector.OS.windows) {
					return new String[]{"internal-configuration-error"}; 
				
				} else if (OSDetector.GetWindowsVersion().isOlderThan(OSDetector.WindowsVersion.Vista)) {
					return new String[]{"zadig_xp{s}" };
				
				} else {
					return new String[]{"zadig{s}" };
				}
		}
	}
	
	/**
	 * Any id without its own case gets only "{tcr}/bin".
	 */
	public static String[] getToolSubdirs(ToolID tool) {
		switch(tool) {
			default:        return new String[]{"{tcr}/bin"};
			
			case MAKE:      return new String[]{"/msys/bin", "tools/gnu", "tools/msys/bin", PATHKEYWORD};
			case BASIM:     return new String[]{"{tcr}/bin", "basim" };
			case PUTTY:     return new String[]{PATHKEYWORD, "{tcr}/bin", "tools/putty"};
			case PLINK:     return new String[]{"{tcr}/bin", "tools/putty", PATHKEYWORD};
			case LIBUSBWIN32: return new String[]{"tools/libusb" };
			case ZADIG_USB: return new String[]{"tools/zadig" };
		}
	}
	
	public static String getToolName(ToolID tool) {
		switch(tool) {
			case GCC:          return "GNU C compiler";
			case GPP:          return "GNU C++ compiler";
			case AS:           return "GNU assembler";
			case AR:           return "GNU archiver";
			case ADDR2LINE:    return "GNU addr2line";
			case GDB:          return "GNU debugger";
			case MAKE:         return "GNU make";
			case BASIM:        return "Beyond BA simulator";
			case JP3:          return "Beyond JTAG proxy";
			case PUTTY:        return "PuTTY terminal emulator";
			case PLINK:        return "plink remote connection";
			case LIBUSBWIN32:  return "libusb-win32 driver installer";
			case ZADIG_USB:    return "'Zadig' Windows libusb USB driver installer";
			default:           return "unidentified tool";
		}
	}
	
	public void setFile(File file) { this.file = file;}
	public File getFile() { return file; }
	public void setVersion(Version v) {version = v;}
	
	public Version detectVersion() {
		version = executableHealthToVersion();
		return version;
	}
	
	public Version getVersion() {
		return version;
	}
	
	@Override
	public String toString() {
		if( version != null) {
			return getToolNameAndFilename() + " " + version.toString();
		} else {
			return getToolNameAndFilename();
		}
	}
		
	public ToolID getToolID() {
		return tool;
	}
		
	/**
	 * Encodes the file state as a negative major number: -1000 for no file, -100 for a file that
	 * does not exist, -10 for a file that cannot execute. Existence is tested before canExecute,
	 * because canExecute is also false for a missing file, and this order keeps the two cases
	 * apart. Otherwise the result is a new Version built from NULL_VERSION, which subclasses keep
	 * when parsing fails.
	 */
	public Version executableHealthToVersion() {
		if(file == null)   return new Version(-1000, 0);
		if(!file.exists()) return new Version(-100, 0);
		if(!file.canExecute()) return new Version(-10, 0);
		return new Version(Version.NULL_VERSION);
	}
	
	public final String getToolErrorMessage() {
		return getToolErrorMessage(true);
	}

	/**
	 * Returns null when the file is set and executable. Subclasses call this first and add their
	 * version checks only when it returns null.
	 */
	public String getToolErrorMessage(boolean showPath) {
		if(file == null) {
			return "File is missing.";
		}
		else if(!file.canExecute()) {
			String msg = "File ";
			
			if(showPath) {
				msg += "(" + file.getAbsolutePath() + ") ";
			}
			
			// A non-executable file is split by existence, so "is missing" and "exists but can't
			// execute" are told apart.
			if(file.exists()) {
				msg += " exists but can't execute.";
			}
			else {
				msg += " is missing.";
			}
			
			return msg;
		}			
		else {
			return null;
		}
	}
	
	public String getVersionMessage() {
		// Leaves the version out when none was detected, unlike toString, which prints any
		// non-null version.
		if(version != null && !version.equals(Version.NULL_VERSION)) {
			return getToolNameAndFilename() + " " + version.toString();
		} else {
			return getToolNameAndFilename();
		}
	}
	
	/**
	 * Launch executable and no arguments
	 */
	public Process Launch() throws IOException {
		return Launch((String[])null);
	}
	
	/**
	 * Launch executable with arguments as passed in a single string. The string
	 * needs to be space delimited for multiple arguments.
	 */
	@Deprecated
	public Process Launch(String parameters) throws IOException {
		if((getFile() != null) && (getFile().canExecute())) {
			// Splitting on whitespace means no single argument can contain spaces.
			return Launch(parameters.split("\\s+"));
		} else {
			throw new IOException("Program does not exist or can't execute.");
		}
	}
	
	/**
	 * Launch executable with array of arguments.
	 */
	public Process Launch(String[] parameters) throws IOException {
		if((getFile() != null) && (getFile().canExecute())) {
			String[] args;
			
			if(parameters != null) {
				args = new String[parameters.length + 1]; //first argument is always executable's filename
			}
			else {
				args = new String[1];
			}
			
			// The absolute path makes the start independent of the working directory and of the
			// search path.
			args[0] = getFile().getAbsolutePath();
	
			if(parameters != null) {
				for(int i = 0; i < parameters.length; i++) {
					args[i+1] = parameters[i];
				}
			}
			
			
				ProcessBuilder pb = new ProcessBuilder(args);
				// Merges stderr into stdout, so a version pattern matches text the tool writes to
				// either stream.
				pb.redirectErrorStream(true);
				
				try {
					return pb.start();
				} catch (IOException e) {
					e.printStackTrace();
					// Wraps the cause. The stack trace is also printed before the exception is
					// rethrown.
					throw new IOException("Program execution failed.", e);
				}
			} 
	
		else {
			throw new IOException("Program does not exist or can't execute.");
		}
	}
	
	/**
	 * Reads until the first line that matches and returns its matcher, or null at end of output or
	 * on a read error. The process is not waited for; at a match it is destroyed, as a tool may
	 * keep running after its version line.
	 */
	protected static Matcher matchPatternInProcessOutput(Process p, String pattern) {
		String line = null;
		BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

		try {
			// Matching is case-insensitive, and find() matches anywhere in a line, so a banner
			// need not begin with the version.
			Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			Matcher matcher;
	
			do {
				line = input.readLine();
		
				if(line != null) {
					matcher = compiledPattern.matcher(line);
					if(matcher.find())	{
						input.close();
						p.destroy();
						return matcher;
					}
				}
			} while(line != null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected static Version extractMMMVersion(Matcher matcher) {
		return extractMMMVersion(matcher, 0);
	}
	
	protected static Version extractMMMVersion(Matcher matcher, int offset) {
		// Group 3 is the optional ".micro" wrapper, so micro comes from group 4. The offset shifts
		// all three for patterns with an extra leading group. For example, "x 2.20" gives
		// Version(2,20) and "x 2.20.1" gives Version(2,20,1).
		String major = matcher.group(1+offset);
		String minor = matcher.group(2+offset);
		String micro = matcher.group(4+offset);
		
		if(major != null && minor != null && micro != null) {
			return new Version(Integer.valueOf(major), Integer.valueOf(minor), Integer.valueOf(micro));
		} else if(major != null && minor != null) {
			return new Version(Integer.valueOf(major), Integer.valueOf(minor));
		}
		
		// Reached only when major or minor is null, which never happens with the patterns used
		// here, since both are required groups.
		return null;
	}

}
