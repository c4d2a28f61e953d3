// Stand-in for the Eclipse/CDT host API: the managed build settings of a project: its configurations.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

public interface IManagedProject {
	IConfiguration[] getConfigurations();

	IResource getOwner();
}
