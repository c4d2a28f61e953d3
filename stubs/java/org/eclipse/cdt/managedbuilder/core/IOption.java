// Stand-in for the Eclipse/CDT host API: a build option of a tool; its super-class is the option it is derived from.
package org.eclipse.cdt.managedbuilder.core;

public interface IOption extends IBuildObject {
	IOption getSuperClass();

	/**
	 * @return the value (for an enumerated option, the id of the chosen value).
	 */
	Object getValue();
}
