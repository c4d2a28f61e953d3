// Stand-in for the Eclipse/CDT host API: DSF command control service with its context.
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface ICommandControlService extends ICommandControl {
	/** The context of the debugger connection, the root of the session's data model. */
	interface ICommandControlDMContext extends IDMContext {
	}

	ICommandControlDMContext getContext();
}
