// Stand-in for the Eclipse/CDT host API: the CDT index manager.
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.CoreException;

public interface IIndexManager {
	IIndex getIndex(ICProject project) throws CoreException;
}
