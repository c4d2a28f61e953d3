/*
 * Sends a system reset to the board by running the JP3 tool with fixed arguments against a JTAG
 * endpoint on localhost port 19999.
 */
package com.daltadex.base.target;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.launch.LaunchUtilities;
import com.daltadex.base.launch.ProcessTerminator;
import com.daltadex.base.tool.tools.Tool;
import com.daltadex.base.tool.tools.ToolID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.utils.spawner.ProcessFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

public class TargetUtilities {
	
	public static void ResetBoard() throws CoreException {
		try {
			Tool jp3 = LaunchUtilities.getTool(ToolID.JP3);
			List<String> commandList = new ArrayList<String>();  			
			commandList.add(jp3.getFile().getAbsolutePath());
			commandList.add("jtagkey");
			commandList.add("jtag://localhost:19999");
			commandList.add("-r");
			commandList.add("-x");
			// The tool's absolute path is the first array element, followed by the four fixed
			// arguments in the order they were added.
			Process jpp = ProcessFactory.getFactory().exec(commandList.toArray(new String[] {}));
			// The started process, the value 5000, and separate error and timeout messages go to
			// ProcessTerminator, which decides how the run ends.
			ProcessTerminator.Terminate(jpp, 5000, "Error sending a system reset (SRST).", "Timeout sending a system reset (SRST).", true);
		} catch (IOException e) {
			// An IOException from starting the tool becomes a CoreException with ERROR severity
			// under this plugin's ID.
			throw new CoreException(new Status(Status.ERROR, BASEPlugin.getPluginID(), "error executing reset"));
		}
	}
}
