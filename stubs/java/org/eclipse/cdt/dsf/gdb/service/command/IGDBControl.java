// Stand-in for the Eclipse/CDT host API: GDB command control service.
package org.eclipse.cdt.dsf.gdb.service.command;

import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;

public interface IGDBControl extends IMICommandControl {
	/** Runs the final launch sequence: the commands that set GDB up for the launch. */
	void completeInitialization(RequestMonitorWithProgress rm);
}
