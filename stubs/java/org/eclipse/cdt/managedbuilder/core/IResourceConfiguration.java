// Stand-in for the Eclipse/CDT host API: the build settings of a configuration for one file: its own tools.
package org.eclipse.cdt.managedbuilder.core;

public interface IResourceConfiguration extends IResourceInfo {
	ITool[] getTools();
}
