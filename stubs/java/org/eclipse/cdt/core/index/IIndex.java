// Stand-in for the Eclipse/CDT host API: the CDT index of a project: its bindings and where they are named.
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IIndex {
	int FIND_DEFINITIONS = 0x2;

	void acquireReadLock() throws InterruptedException;

	void releaseReadLock();

	IIndexBinding[] findBindings(char[] name, IndexFilter filter, IProgressMonitor monitor) throws CoreException;

	IIndexName[] findNames(IBinding binding, int flags) throws CoreException;
}
