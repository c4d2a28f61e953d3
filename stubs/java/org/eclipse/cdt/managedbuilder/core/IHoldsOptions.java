// Stand-in for the Eclipse/CDT host API: a holder of build options (a tool).
package org.eclipse.cdt.managedbuilder.core;

public interface IHoldsOptions {
	IOption[] getOptions();
}
