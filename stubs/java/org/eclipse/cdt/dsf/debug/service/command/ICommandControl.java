// Stand-in for the Eclipse/CDT host API: DSF command control: sends commands to the debugger.
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;

public interface ICommandControl {
	/** Queues the command; the monitor gets the debugger's result. */
	<V> void queueCommand(ICommand<V> command, DataRequestMonitor<V> rm);
}
