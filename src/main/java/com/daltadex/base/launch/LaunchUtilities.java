/*
 * Helpers for launching. They pick a tool for a launch configuration from the configuration's C
 * project, or else from the preference toolchains. They also find a free local port, read process
 * output until a line matches a pattern, stop processes through ProcessTerminator, close streams
 * without raising errors and split argument strings into tokens. All methods are static and share
 * no state.
 */
package com.daltadex.base.launch;

import com.daltadex.base.config.PreferencesProxy;
import com.daltadex.base.config.ProjectPropertiesProxy;
import com.daltadex.base.info.toolchain.ElfToolchain;
import com.daltadex.base.info.toolchain.LinuxUCLibcToolchain;
import com.daltadex.base.tool.DetectedToolchain;
import com.daltadex.base.tool.tools.Tool;
import com.daltadex.base.tool.tools.ToolID;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.utils.spawner.Spawner;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Some commonly used utility methods.
 *
 */
public class LaunchUtilities {
	
	public static Tool getAppropriateBasim(ILaunchConfiguration config) throws CoreException {
		return getAppropriateTool(config, ToolID.BASIM);
	}
	
	/**
	 * Unlike getAppropriateTool, this uses the project's whole toolchain info to find GDB. When
	 * there is no project, it falls back only to the embedded preference toolchain and does not
	 * compare versions with the Linux one.
	 */
	public static Tool getAppropriateDebugger(ILaunchConfiguration config) {
		ICProject cProject = null;
		try {
			cProject = CDebugUtils.verifyCProject(config);
		} catch (CoreException e) {
			// Ok if there is no project
		}
		if (cProject != null) {
			IProject project = cProject.getProject();
			if (project != null) {
				ProjectPropertiesProxy ppp = new ProjectPropertiesProxy(project);
				DetectedToolchain toolchain = ppp.getToolchainInfo(); 
				return toolchain.getTool(ToolID.GDB);
			}
		}
		return getPreferenceGDB();
	}
	
	public static Tool getPreferenceGDB() {
		DetectedToolchain embToolchain = PreferencesProxy.getToolchainInfo(new ElfToolchain());
		return embToolchain.getTool(ToolID.GDB);	
	}
	
	/**
	 * Returns the appropriate tool for the specified launch config.
	 * If the config belongs to a project, the project's tool is returned; otherwise the tool
	 * is taken from preferences.
	 */
	public static Tool getAppropriateTool(ILaunchConfiguration config, ToolID toolId) throws CoreException {
		ICProject cProject = null;
		try {
			cProject = CDebugUtils.verifyCProject(config);
		} catch (CoreException e) {
			// Ok if there is no project
		}
		// Once a project is found, its tool is returned even if the lookup failed and left it
		// null. Preferences are consulted only when there is no project.
		if (cProject != null) {
			IProject project = cProject.getProject();
			if (project != null) {
				ProjectPropertiesProxy ppp = new ProjectPropertiesProxy(project);
				Tool tool = null;
				try {
					tool = ppp.getToolInfo(toolId, false);
				} catch (IOException e) {
					// ignored, tool stays null
				}
				return tool;
			}
		}
		
		return getPreferenceTool(toolId);
	}
	
	/**
	 * Returns the tool that should be used when no launch config is available.
	 */
	public static Tool getTool(ToolID toolId) throws CoreException {
		return getPreferenceTool(toolId);
	}

	/**
	 * Returns the tool from the preference toolchains; if both have it, the one with the greater version is returned,
	 * preferring the embedded toolchain on equal versions.
	 */
	private static Tool getPreferenceTool(ToolID toolId) {
		DetectedToolchain embToolchain = PreferencesProxy.getToolchainInfo(new ElfToolchain());
		DetectedToolchain linToolchain = PreferencesProxy.getToolchainInfo(new LinuxUCLibcToolchain());

		Tool embTool = embToolchain.getTool(toolId);
		// A tool with no file counts as absent, so it can never win the version comparison below.
		if (embTool == null || embTool.getFile() == null) {
			embTool = null;
		}
		Tool linTool = linToolchain.getTool(toolId);
		if (linTool == null || linTool.getFile() == null) {
			linTool = null;
		}
		
		// Example: embedded 4.8 and Linux 4.9 gives the Linux tool. Equal versions give the
		// embedded tool. If only one toolchain has the tool, that one is returned, and if neither
		// has it, null is returned.
		if (embTool != null && linTool != null && linTool.getVersion().compareTo(embTool.getVersion()) > 0) {
			return linTool;
		}
		if (embTool != null) {
			return embTool;
		}
		return linTool;
	}
	
	/**
	 * Finds free server port. That returned port can be claimed shortly thereafter.
	 * @return Free server port, <code>-1</code> if failed.
	 */
	public static int findFreePort() {
		ServerSocket socket = null;
		
		try {
			// Port 0 lets the system choose a free port. The socket is closed in the finally
			// block, so another process may take the port before the caller binds it.
			socket = new ServerSocket(0);
			return socket.getLocalPort();
		} catch (IOException e) {
			return -1;
		} finally {			
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * The reading runs on an OutputFetcher thread, and the caller waits up to timeoutMs for it. A
	 * fetcher still running is interrupted, and whatever it has collected is returned. The method
	 * returns null only if the calling thread itself is interrupted while waiting.
	 */
	public static String getOutput(InputStream inStream, String stopPattern, int timeoutMs) {
		OutputFetcher of = new OutputFetcher(inStream, stopPattern);
		
		of.start();
		try {
			of.join(timeoutMs);
		} catch (InterruptedException e) {
			return null;
		}
		if (of.isAlive()) {
			of.interrupt();
		}		
		
		return of.getOutput();
	}
	
	public static void getOutput(InputStream inStream, String stopPattern, StringBuffer result) {
		String line = null;
		BufferedReader input = new BufferedReader(new InputStreamReader(inStream));
		// The stop pattern is compiled once and tested with find, so it matches anywhere inside a
		// line rather than the whole line.
		Pattern stopRE = Pattern.compile(stopPattern);

		try {
			do {
				line = input.readLine();
				if (line != null) {
					// Every line is kept with a newline added, including the line that matched.
					// Reading ends at the first matching line or at end of stream. On an
					// IOException the lines read so far stay in result, and the reader and stream
					// are closed either way.
					result.append(line + "\n");
					if (stopRE != null) {
						Matcher matcher = stopRE.matcher(line);
			            if (matcher.find()) {
			            	break;
			            }
		            }
				}
			} while (line != null);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void waitAndDestroy(Spawner spawner) {
	    // Gives the process one second before ProcessTerminator handles it.
	    ProcessTerminator.Terminate(spawner, 1000);
	}

	public static void waitForNormalExit(Process process, int timeout, String failureMessage, String timeoutMessage) {
	    ProcessTerminator.Terminate(process, timeout, failureMessage, timeoutMessage, true);
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
            try {
            	closeable.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
	}
	
	/**
	 * Closes all three streams and ignores their errors. It does not destroy the process.
	 */
	public static void closeQuietly(Process process) {
		if (process != null) {
			closeQuietly(process.getOutputStream());
			closeQuietly(process.getErrorStream());
			closeQuietly(process.getInputStream());
		}
	}
	
	public static List<String> tokenizeArguments(String argstring) {
		List<String> arglist = new ArrayList<String>();
		String token;
		
		Scanner sc = new Scanner(argstring);
		
		String warg = "(\\w|-|\\{|\\}|\\$|\\\\|/|:)";
		// Quotes stay in the tokens, and characters outside warg and quotes, such as '=', are
		// skipped. Example: run --opt "a b" c:'x y' gives run, --opt, "a b" and c:'x y'.
		// findInLine stops at the first line separator.
		Pattern pattern = Pattern.compile("(" + warg + "*\"[^\"]*\")+|(" + warg + "*'[^']*')|" + warg + "+");

		while ((token = sc.findInLine(pattern)) != null) {
			arglist.add(token);
		}
		return arglist;
	}
}
