package com.daltadex.base.debug.setup;

import java.util.Collection;

public class BeyondCustomGDBConnection extends BeyondGDBJtagDeviceConnection{
	/**
	 * Connect to the server/port by the specific instruction.
	 * 
	 * @param cmds - string with instruction that should be sent
	 * to the GDB.
	 */
	@Override
	public void doRemote(String cmds, Collection<String> cmdQueue) {
		String dev = "";
		// Null or empty input queues nothing, so no target is selected; the whole string is passed
		// after "-target-select" unchanged.
		if ((cmds != null) && !cmds.isEmpty()) {
			
			dev = "-target-select " + cmds;
			addCmd(cmdQueue, dev);
		}
	}
}
