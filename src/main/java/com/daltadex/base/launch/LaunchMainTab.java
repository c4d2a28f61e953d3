package com.daltadex.base.launch;

import org.eclipse.cdt.launch.ui.CMainTab;

/**
 * BASIM run configuration main tab. Contains standard C project 
 * launch configuration settings.
 */
public class LaunchMainTab extends CMainTab {
	
	/**
	 * Constructor.
	 */
	public LaunchMainTab() {
		// CMainTab style flags
		super(1);
	}
	
	/**
	 * Get string identifying this tab.
	 * @return tab identifier
	 */
	public String getId() {
		return "com.daltadex.base.launch.tab.main";
	}
}
