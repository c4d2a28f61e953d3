// Stand-in for the Eclipse/CDT host API: a debug model failure.
package org.eclipse.debug.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class DebugException extends CoreException {
	private static final long serialVersionUID = 1L;
	public static final int REQUEST_FAILED = 5010;
	public static final int INTERNAL_ERROR = 5013;

	public DebugException(IStatus status) {
		super(status);
	}
}
