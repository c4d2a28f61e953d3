// Stand-in for the Eclipse/CDT host API: a project's managed build information.
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedBuildInfo {
	IManagedProject getManagedProject();
}
