// Stand-in for the Eclipse/CDT host API: a file of the CDT index.
package org.eclipse.cdt.core.index;

import org.eclipse.core.runtime.CoreException;

public interface IIndexFile {
	IIndexFileLocation getLocation() throws CoreException;
}
