// Stand-in for the Eclipse/CDT host API: the build settings of a configuration for a folder: its tool-chain.
package org.eclipse.cdt.managedbuilder.core;

public interface IFolderInfo extends IResourceInfo {
	IToolChain getToolChain();
}
