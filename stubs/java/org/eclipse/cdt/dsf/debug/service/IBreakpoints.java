// Stand-in for the Eclipse/CDT host API: DSF breakpoints service types.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface IBreakpoints {
	/** The context breakpoints are installed in. */
	interface IBreakpointsTargetDMContext extends IDMContext {
	}
}
