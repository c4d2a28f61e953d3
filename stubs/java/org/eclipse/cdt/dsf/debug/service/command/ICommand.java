// Stand-in for the Eclipse/CDT host API: DSF debugger command, answered with a result of type V.
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface ICommand<V> {
	IDMContext getContext();
}
