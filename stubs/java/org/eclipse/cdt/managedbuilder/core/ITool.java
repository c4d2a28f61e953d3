// Stand-in for the Eclipse/CDT host API: a tool of a tool-chain; its super-class is the tool it is derived from.
package org.eclipse.cdt.managedbuilder.core;

public interface ITool extends IBuildObject, IHoldsOptions {
	ITool getSuperClass();

	IBuildObject getParent();
}
