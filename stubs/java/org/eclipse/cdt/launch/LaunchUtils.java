// Stand-in for the Eclipse/CDT host API: CDT launch helpers.
package org.eclipse.cdt.launch;

public class LaunchUtils {
	/** Workbench activities filter UI contributions; the stand-in host has none to enable, so this does nothing. */
	public static void enableActivity(String activityID, boolean enableit) {
	}
}
