// Stand-in for the Eclipse/CDT host API: DSF factory of a debugger's services.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.service.DsfSession;

public interface IDsfDebugServicesFactory {
	/** @return a new service of the session for the requested type, or null if the factory makes none. */
	<V> V createService(Class<V> clazz, DsfSession session, Object... optionalArguments);
}
