// Stand-in for the Eclipse/CDT host API: a configuration's tool-chain.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;

public interface IToolChain extends IBuildObject {
	ITool[] getTools();

	IConfiguration getParent();

	IConfigurationEnvironmentVariableSupplier getEnvironmentVariableSupplier();
}
