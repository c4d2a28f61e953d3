// Stand-in for the Eclipse/CDT host API: a binding (what a name in the code stands for).
package org.eclipse.cdt.core.dom.ast;

public interface IBinding {
}
