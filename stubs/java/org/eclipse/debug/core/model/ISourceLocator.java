// Stand-in for the Eclipse/CDT host API: the source locator of a launch.
package org.eclipse.debug.core.model;

public interface ISourceLocator {
	Object getSourceElement(IStackFrame stackFrame);
}
