// Stand-in for the Eclipse/CDT host API: DSF source lookup director of a session.
package org.eclipse.cdt.dsf.debug.sourcelookup;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.IStackFrame;

/** The stand-in host has no stack frames to look sources up for; the director keeps its memento. */
public class DsfSourceLookupDirector implements ISourceLocator {
	private String fMemento;

	public DsfSourceLookupDirector(DsfSession session) {
	}

	public void initializeDefaults(ILaunchConfiguration configuration) throws CoreException {
		fMemento = null;
	}

	public void initializeFromMemento(String memento, ILaunchConfiguration configuration) throws CoreException {
		fMemento = memento;
	}

	@Override
	public Object getSourceElement(IStackFrame stackFrame) {
		// Always null here, while the CDT director looks up the frame's source.
		return null;
	}
}
