// Stand-in for the Eclipse/CDT host API: the variables plug-in, holder of the string variable manager.
package org.eclipse.core.variables;

public class VariablesPlugin {
	private static final VariablesPlugin plugin = new VariablesPlugin();

	private final IStringVariableManager manager = new StringVariableManager();

	public static VariablesPlugin getDefault() {
		return plugin;
	}

	public IStringVariableManager getStringVariableManager() {
		return manager;
	}
}
