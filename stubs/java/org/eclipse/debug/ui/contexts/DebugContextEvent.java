// Stand-in for the Eclipse/CDT host API: a change of the debug context: another selection (ACTIVATED) or else a change of
// state.
package org.eclipse.debug.ui.contexts;

import java.util.EventObject;

import org.eclipse.jface.viewers.ISelection;

public class DebugContextEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public static final int ACTIVATED = 0x01;

	private final ISelection fContext;
	private final int fFlags;

	public DebugContextEvent(IDebugContextProvider source, ISelection context, int flags) {
		super(source);
		fContext = context;
		fFlags = flags;
	}

	public ISelection getContext() {
		return fContext;
	}

	public int getFlags() {
		return fFlags;
	}
}
