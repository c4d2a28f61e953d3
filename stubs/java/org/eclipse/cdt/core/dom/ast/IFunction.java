// Stand-in for the Eclipse/CDT host API: a function binding.
package org.eclipse.cdt.core.dom.ast;

public interface IFunction extends IBinding {
}
