// Stand-in for the Eclipse/CDT host API: a stack frame.
package org.eclipse.debug.core.model;

public interface IStackFrame {
}
