// Stand-in for the Eclipse/CDT host API: a name of the CDT index: the file and the place in it.
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.core.runtime.CoreException;

public interface IIndexName {
	IIndexFile getFile() throws CoreException;

	IASTFileLocation getFileLocation();
}
