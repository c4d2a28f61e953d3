package com.daltadex.base.launch;

/**
 * Debugger tab of the launch configuration used in run mode.
 */
public class LaunchDebuggerRunTab extends LaunchDebuggerTab {
	
	/**
	 * Object constructor.
	 */
	public LaunchDebuggerRunTab() {
		// false selects the run-mode variant of the debugger tab.
		super(false);
	}
}
