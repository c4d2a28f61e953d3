package com.daltadex.base.tool;

import com.daltadex.base.info.toolchain.Toolchain;
import com.daltadex.base.tool.tools.Tool;
import com.daltadex.base.tool.tools.ToolFactory;
import com.daltadex.base.tool.tools.ToolID;
import com.daltadex.base.toolchains.os.OSDetector;

import java.io.File;
import java.util.Collection;
import java.util.TreeSet;

/**
 * Represents a detected execution context. This class acts as a collection for individual Tool's with
 * several general methods for obtaining aggregate info about the tools.
 */
public class DetectedToolchain {

    // Tools indexed by their ToolID index
    Tool[] tools;
    Toolchain target;

    /**
     * Creates an empty DetectedToolchain object with the given target reference.
     * @param Toolchain target
     */
    public DetectedToolchain(Toolchain target) {
        this.target = target;
        // One slot per ToolID, so a tool's index doubles as its position and an absent tool stays
        // null.
        tools = new Tool[ToolID.getCount()];
    }

    /**
     * Adds the given Tool instance.
     * Note: tool's ID is queried in order to assign the item at the corresponding index.
     * @param tool
     */
    public void addTool(Tool tool) {
        // A second tool with the same ID replaces the first; a null tool here throws
        // NullPointerException.
        tools[tool.getToolID().index] = tool;
    }

    /**
     * Gets the Tool with the given ID.
     * @param toolId
     * @return Tool item or null if item does not exist.
     */
    public Tool getTool(ToolID toolId) {
        return tools[toolId.index];
    }

    /**
     * Gets the count of tools (e.g. for iteragtion).
     * @return Tool count.
     */
    public int length() {
        // Counts only filled slots, so with gaps in the array this is smaller than
        // ToolID.getCount() and is not a valid upper bound for index loops.
        int n = 0;
        for (int i = 0; i< ToolID.getCount(); i++) {
            if (tools[i] != null) {
                n++;
            }
        }
        return n;
    }

    /**
     * Gets the info whether all of the mandatory Tools have been detected without errors. 
     * @return true if all mandatory tools are present and error-free, false otherwise.
     */
    public boolean isComplete() {
        // Only mandatory tools that are present and report no error are counted.
        int numOkTools = 0;
        for (ToolID tid : ToolID.values()) {
            if (target.isToolMandatory(tid)) {
                Tool tool = tools[tid.getIndex()];
                if (tool != null) {
                    if (tool.getToolErrorMessage() == null) {
                        numOkTools++;
                    }
                }
            }
        }
        // Completeness relies on isToolMandatory agreeing with getMandatoryTools(); if they
        // disagree the counts cannot match and this returns false.
        if (numOkTools == target.getMandatoryTools().length) {
            return true;
        }
        return false;
    }

    /**
     * Gets an string full of error messages. 
     * @return String of all Tool's error messages (if any).
     */
    public String getErrorMessage() {
        // Stays null when no tool reports an error, so callers can test for null instead of an
        // empty string.
        String message = null;
        for (ToolID tid : ToolID.values()) {
            Tool tool = tools[tid.getIndex()];
            if (tool == null) {
                if (target.isToolMandatory(tid)) {
                    // If the tool hasn't been found at all, create the Tool instance
                    // without a file to obtain a proper error message.
                    tool = ToolFactory.create(tid);
                }
            }
            // Optional tools that were never detected remain null here and add nothing to the
            // message.
            if (tool != null) {
                String toolErrorMessage = tool.getToolErrorMessage();
                if (toolErrorMessage != null) {
                    if (message == null) {
                        message = toolErrorMessage;
                    } else {
                        message = message + "\n" + toolErrorMessage;
                    }
                }
            }
        }
        return message;
    }

    /**
     * Gets a concatenated string including all tools' version info.
     * @return Plain String of Tools' version messages.
     */
    public String getVersionSignature() {
        return getVersionSignature("\n");
    }

    /**
     * Gets a concatenated string including all tools' version info.
     * @return Plain String separated by the given separator of Tools' version messages.
     */
    public String getVersionSignature(String separator) {
        // Each entry ends with the separator, so a non-empty result also ends with one.
        String sig = new String();        
        boolean noToolFileExists = true;
        for (ToolID id : ToolID.values()) {
            Tool tool = tools[id.index];
            if (tool != null) {
                // if a tool's file exists, then the toolchain is present at least partially 
                if (tool.getFile() != null && tool.getFile().exists()) {
                    noToolFileExists = false;
                }
                if (null == tool.getToolErrorMessage()) {
                    sig += tool.getVersionMessage() + separator;
                } else {
                    sig += tool.getToolNameAndFilename() + ": " +  tool.getToolErrorMessage(false) + separator; 
                }
            } 
            else if (target.isToolMandatory(id)) {
                sig += Tool.getToolName(id) + " not detected" + separator;
            }
        }
        // If no detected tool has an existing file, the per-tool lines are discarded and replaced
        // by this single message.
        if (noToolFileExists) {
            sig = "Toolchain not found (not a single tool exists where expected).";
        }
        return sig;
    }

    /**
     * Gets the list of tool binary paths, separated by the platform's path separator.	
     * @return Path string.
     */
    public String getToolPaths() {
    	// A TreeSet removes duplicate directories and orders them, so tools sharing a bin
    	// directory give one path entry.
    	TreeSet<File> directories = new TreeSet<File>();
    	for (Tool tool : tools) {
    		if (tool != null && tool.getFile() != null) {
    			File dir = tool.getFile().getParentFile();
    			if (dir != null) {
    				directories.add(dir);
    			}
    		}
    	}
    	// On Windows, add paths to helper executables
    	File helperTools = getHelperToolDir();
    	if (helperTools != null) {
    		directories.add(helperTools);
    	}
        // Returns an empty string rather than null when no directory is known.
        return makePath(directories);
    }

    private String makePath(Collection<File> directories) {
    	String result = new String();
    	if (directories != null) {
            // Falls back to ":" only if the property is missing.
            String separator = System.getProperty("path.separator", ":");  //$NON-NLS-1$ //$NON-NLS-2$
            for (File dir : directories) {
                if (!result.isEmpty()) {
                	result += separator;
                }
                result += dir.getAbsolutePath();
            }
            return result;
    	}
    	return result;    	   
    }
    
    private File getHelperToolDir() {
    	// Only on Windows; the msys/bin directory under the install root is added only when it
    	// exists as a directory.
    	if (OSDetector.getOS() == OSDetector.OS.windows) {
    		File dir = null;
    		File root = ToolchainDetector.getInstallRoot();
    		if (root != null) {
    			dir = new File(root, "msys/bin");
    		}
    		if (dir != null && dir.exists() && dir.isDirectory()) {
    			return dir;
    		}
    	}
    	return null;
    }
}
