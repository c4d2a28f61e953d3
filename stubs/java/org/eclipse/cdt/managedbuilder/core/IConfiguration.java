// Stand-in for the Eclipse/CDT host API: a build configuration of a project (Debug, Release...).
package org.eclipse.cdt.managedbuilder.core;

public interface IConfiguration extends IBuildObject {
	IResourceInfo[] getResourceInfos();

	IToolChain getToolChain();

	IManagedProject getManagedProject();
}
