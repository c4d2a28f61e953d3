package com.daltadex.base.launch;

import org.eclipse.debug.ui.CommonTab;

/**
 * A {@link CommonTab} for BA launch configurations, registered under its own id.
 */
public class LaunchCommonTab extends CommonTab {

	@Override
	public String getId() {
		// Fixed id that distinguishes this tab from the standard common tab.
		return "com.daltadex.base.launch.tab.common";
	}
}
