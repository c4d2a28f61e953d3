// Stand-in for the Eclipse/CDT host API: the build's environment provider, handed to the suppliers.
package org.eclipse.cdt.managedbuilder.envvar;

public interface IEnvironmentVariableProvider {
}
