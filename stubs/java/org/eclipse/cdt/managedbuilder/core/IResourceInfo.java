// Stand-in for the Eclipse/CDT host API: the build settings of a configuration for a folder or a file.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

public interface IResourceInfo {
	IPath getPath();

	IConfiguration getParent();
}
