// Stand-in for the Eclipse/CDT host API: DSF run control service types.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface IRunControl {
	/** Something that executes: a thread or a container of threads. */
	interface IExecutionDMContext extends IDMContext {
	}

	/** A process or group of threads. */
	interface IContainerDMContext extends IExecutionDMContext {
	}
}
