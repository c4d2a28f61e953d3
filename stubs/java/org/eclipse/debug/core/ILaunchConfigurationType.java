// Stand-in for the Eclipse/CDT host API: a launch configuration type, as a plugin.xml declares it.
package org.eclipse.debug.core;

import org.eclipse.core.resources.IContainer;

public interface ILaunchConfigurationType {
	String getIdentifier();

	String getName();

	/**
	 * @param container where the configuration is shared, or null to keep it in the workspace's
	 *            metadata
	 */
	ILaunchConfigurationWorkingCopy newInstance(IContainer container, String name);
}
