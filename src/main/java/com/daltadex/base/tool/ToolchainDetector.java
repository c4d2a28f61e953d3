package com.daltadex.base.tool;

import com.daltadex.base.info.toolchain.Toolchain;
import com.daltadex.base.tool.tools.Tool;
import com.daltadex.base.tool.tools.ToolFactory;
import com.daltadex.base.tool.tools.ToolID;
import com.daltadex.base.toolchains.ToolchainsPlugin;
import com.daltadex.base.toolchains.os.OSDetector;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;

/**
 * Helper class which searches for the toolchain components on disk.
 */
public class ToolchainDetector {


	// PUBLIC INTERNAL METHODS
	
	/**
	 * Detects the given target configuration as part of the built-in toolchains.
	 * Executes the detection and stores all individual paths and version info to the corresponding
	 * Tool instance in the returned DetectedToolchain instance. 
	 * @param target The target to detect.
	 * @return DetectedToolchain instance to hold detection info.
	 * @throws IOException
	 */
	public DetectedToolchain detectInternalToolchain(Toolchain target) throws IOException {
		return this.detectInternalToolchain(target, false);
	}
	
	/**
	 * Detects the given target configuration as part of the built-in toolchains.
	 * Executes the detection and stores all individual paths and optionally version info
	 * to the corresponding Tool instance in the returned DetectedToolchain instance. 
	 * @param target The target to detect.
	 * @param boolean detectVersions Whether to obtain version info for individual tools.
	 * @return DetectedToolchain instance to hold detection info.
	 * @throws IOException
	 */
	public DetectedToolchain detectInternalToolchain(Toolchain target, boolean detectVersions) throws IOException {
		// Built-in toolchains are searched under the plugin's own toolchain root.
		return this.detectToolchain(target, ToolchainsPlugin.getToolchainRoot(), detectVersions);
	}
	
	/**
	 * Detects the given tool as part of the built-in toolchains.
	 * Executes the version check such as to obtain all necessary info and stores it
	 * to the returned Tool instance. 
	 * @param toolId The tool to detect.
	 * @param target The target configuration.
	 * @param boolean detectVersion detect and store version info
	 * @throws IOException
	 */
	public Tool detectInternalTool(ToolID toolId, Toolchain target, boolean detectVersion) throws IOException {
		return this.detectTool(toolId, target, ToolchainsPlugin.getToolchainRoot(), detectVersion);
	}

	
	// PUBLIC EXTERNAL METHODS
	
	/**
	 * Detects the given target configuration as part of an external toolchain.
	 * Executes the detection and stores all individual paths
	 * to the corresponding Tool instance in the returned DetectedToolchain instance. 
	 * @param target The target to detect.
	 * @param File toolchainsRoot Path of the installed toolchains (delegated).
	 * @return DetectedToolchain instance to hold detection info.
	 */
	public DetectedToolchain detectExternalToolchain(Toolchain target, File toolchainsRoot) {
		return this.detectExternalToolchain(target, toolchainsRoot, false);
	}
	
	/**
	 * Detects the given target configuration as part of an external toolchain.
	 * Executes the detection and stores all individual paths and optionally version info
	 * to the corresponding Tool instance in the returned DetectedToolchain instance. 
	 * @param target The target to detect.
	 * @param File toolchainsRoot Path of the installed toolchains (delegated).
	 * @param boolean detectVersions Whether to obtain version info for individual tools.
	 * @return DetectedToolchain instance to hold detection info.
	 */
	public DetectedToolchain detectExternalToolchain(Toolchain target, File toolchainsRoot, boolean detectVersions) {
		return this.detectToolchain(target, toolchainsRoot, detectVersions);
	}

	/**
	 * Detects the given tool as part of an external toolchain.
	 * Executes the version check such as to obtain all necessary info and stores it
	 * to the returned Tool instance. 
	 * @param toolId The tool to detect.
	 * @param File toolchainsRoot Path of the installed toolchains (delegated).
	 * @param boolean detectVersion detect and store version info
	 */
	public Tool detectExternalTool(ToolID toolId, Toolchain target, File toolchainsRoot, boolean detectVersion) {
		return this.detectTool(toolId, target, toolchainsRoot, detectVersion);
	}


	// PROTECTED METHODS
	
	/**
	 * Detects the given target toolchain.
	 * @param Toolchain target
	 * @param File toolchainsRoot
	 * @param boolean detectVersions
	 * @return DetectedToolchain holding individual Tool's detection info
	 */
	protected DetectedToolchain detectToolchain(Toolchain target, File toolchainsRoot, boolean detectVersions) {
		DetectedToolchain toolchain = new DetectedToolchain(target);
		// Only mandatory tools are detected, so optional slots of the result stay null.
		for (ToolID toolId : target.getMandatoryTools()) {
			Tool tool = detectTool(toolId, target, toolchainsRoot, detectVersions);
			toolchain.addTool(tool);
		}
		return toolchain;
	}

	
	// PRIVATE METHODS
	
	private Tool detectTool(ToolID toolId, Toolchain target, File root, boolean detectVersion) {
		Tool bestTool = null;
		// If root is itself a GCC toolchain directory, its name replaces {tcr} and its parent
		// becomes the search root.
		String tcrSubstitution = getGCCRootName(target, root); 
		File toolchainsRoot = getToolchainsRoot(target, root);
		File installRoot = getInstallRoot();
		// Every filename and subdirectory combination is tried and the highest version wins, not
		// the first match.
		for (String toolFileNameMiddle : Tool.getToolFileNames(toolId)) {
			for (String toolSubdir :  Tool.getToolSubdirs(toolId)) {
				File toolFile;
				String toolFilename = toolNameSubstitute(toolFileNameMiddle, target); 
				// The "$PATH$" marker, or no known root, means the tool is looked up on the system
				// PATH.
				if ((toolchainsRoot != null) && !toolSubdir.equals(Tool.PATHKEYWORD)) {
					String subdirName = toolSubdir.replace("{tc}", target.getInternalSubdir()); //$NON-NLS-1$
					subdirName = subdirName.replace("{tcr}", tcrSubstitution); //$NON-NLS-1$
					File toolDirectory;
					// A subdirectory starting with "/" is resolved against the install root
					// instead of the toolchains root.
					if (subdirName.startsWith("/")) { //$NON-NLS-1$
						toolDirectory = new File(installRoot, subdirName);
					} else {
						toolDirectory = new File(toolchainsRoot, subdirName);
					}
					toolFile = new File(toolDirectory, toolFilename);
				} else { 
					// external toolchain, dir not defined:
					// find the tool on the system's path
					toolFile = findExecutableOnPath(toolFilename);
				}
				bestTool = getBestTool(bestTool, toolId, toolFile, detectVersion);
				// Without a root every subdirectory would give the same PATH lookup, so only the
				// first is tried.
				if (toolchainsRoot == null) {
					// no point in checking other subdir for external tools
					// since the path is not defined
					break;
				}
			}
		}
		return bestTool;
	}

	private String toolNameSubstitute(String toolName, Toolchain target) {
		String realName = toolName.replace("{p}", getToolchainPrefix(target)); //$NON-NLS-1$
		realName = realName.replace("{s}", getToolSuffix(target)); //$NON-NLS-1$
		return realName;
	}
	
	private static String getGCCRootName(Toolchain target, File root) {
		if (isToolchainRoot(root)) {
			// For example, root ".../toolchains/gcc-x" with bin, include and libexec gives
			// "gcc-x".
			return root.getName();
		}
		return target.getInternalSubdir();
	}

	private static File getToolchainsRoot(Toolchain target, File root) {
		if (isToolchainRoot(root)) {
			return root.getParentFile();
		}
		return root;
	}

	protected static File getInstallRoot() {
	    File root = null;
	    // Check in VM properties first
	    String userRoot = System.getProperty("bsn.sdk.root");
	    // The bsn.sdk.root system property overrides the platform install location.
	    if (userRoot != null) {
            root = new File(userRoot);
	    } else {
    	    // Get installation root using OSGI magic
    	    URL url = Platform.getInstallLocation().getURL();
    	    // A non-file install URL cannot be turned into a directory, so null is returned.
    	    if ("file".equals(url.getProtocol())) { //$NON-NLS-1$
    	        root = new File(url.getFile());
    	    }
	    }
        return root;
	}
	
	private static boolean isToolchainRoot(File root) {
		if (root == null) {
			return false;
		}
		File binSubdir = new File(root, "bin"); //$NON-NLS-1$
		File includeSubdir = new File(root, "include"); //$NON-NLS-1$
		File libexecSubdir = new File(root, "libexec"); //$NON-NLS-1$
		// All four must be directories; a directory missing include or libexec is not treated as a
		// toolchain root.
		if (root.isDirectory() && binSubdir.isDirectory() && includeSubdir.isDirectory() && libexecSubdir.isDirectory()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Gets the better of the two Tool instances based on version detection.
	 * @param bestTool Tool to decide whether better.
	 * @param id ID of the tool to create (if needed).
	 * @param toolFile File of the tool to assign.
	 * @param detectVersion Whether to detect version (or assign the binary's health state).
	 * @return Better of the two tools.
	 */
	private Tool getBestTool(Tool bestTool, ToolID id, File toolFile, boolean detectVersion) {
		Tool tool = ToolFactory.create(id);
		tool.setFile(toolFile);
		if (detectVersion) {
			tool.detectVersion();
		} else {
			// Without version detection, the version only reflects whether the binary looks
			// usable, so comparison still ranks candidates.
			tool.setVersion(tool.executableHealthToVersion());
		}
		if (bestTool == null) {
			return tool;
		}
		// On equal versions the earlier candidate is kept.
		if (tool.getVersion().compareTo(bestTool.getVersion()) > 0) {
			return tool;
		}
		return bestTool;
	}
	
	private static File findExecutableOnPath(String executableName) {
		String systemPath = System.getenv("PATH"); //$NON-NLS-1$
		if (systemPath == null) {
			// Some Windows environments expose the variable as "path".
			systemPath = System.getenv("path"); //$NON-NLS-1$
		}
		if (systemPath != null) {
			String[] pathDirs = systemPath.split(File.pathSeparator);
			for (String pathDir : pathDirs) {
				File file = new File(pathDir, executableName);
				// The first executable regular file in PATH order wins; a missing file gives null.
				if (file.isFile() && file.canExecute()) {
					return file;
				}
			}
		} else {
			return null;
		}
		return null;
	}
	
	/**
	 * Gets the toolchain prefix for the given target.
	 * @return Toolchain prefix.
	 */
	public static String getToolchainPrefix(Toolchain toolchainTarget) {
		if (toolchainTarget != null) {
			return toolchainTarget.getPrefix();
		}
		return null;
	}
	
	/**
	 * Gets the tool suffix for the given target.
	 * @return Tool suffix.
	 */
	public static String getToolSuffix(Toolchain target) {		
		if (OSDetector.getOS() == OSDetector.OS.windows) {
			// On Windows, tool names end in ".exe"; elsewhere the {s} placeholder becomes empty.
			return ".exe"; //$NON-NLS-1$
		} else {
			return ""; //$NON-NLS-1$
		}
	}
	
}
