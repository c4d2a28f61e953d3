/*
 * Builds the stats-profile command, with or without an explicit query id.
 */
package com.daltadex.base.tool.basim.comm;

public class BasimProfileCommand extends BasimCommand {
	
	public BasimProfileCommand() {
		super("stats-profile");
	}
	
	public BasimProfileCommand(long qId) {
		super(qId, "stats-profile");
	}
}
