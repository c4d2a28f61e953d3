// Stand-in for the Eclipse/CDT host API: a variable a build environment supplier gives: its name, its value, how it is applied
// to the environment (ENVVAR_*) and the delimiter of list values.
package org.eclipse.cdt.managedbuilder.envvar;

public interface IBuildEnvironmentVariable {
	int ENVVAR_REPLACE = 1;
	int ENVVAR_REMOVE = 2;
	int ENVVAR_PREPEND = 3;
	int ENVVAR_APPEND = 4;

	String getName();

	String getValue();

	int getOperation();

	String getDelimiter();
}
