// Stand-in for the Eclipse/CDT host API: the plug-in log.
package org.eclipse.core.runtime;

public interface ILog {
	void log(IStatus status);
}
