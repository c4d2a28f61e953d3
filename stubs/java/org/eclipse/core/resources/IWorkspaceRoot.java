// Stand-in for the Eclipse/CDT host API: the workspace root folder.
package org.eclipse.core.resources;

import java.net.URI;

import org.eclipse.core.runtime.IPath;

public interface IWorkspaceRoot {
	IPath getLocation();

	IProject getProject(String name);

	IProject[] getProjects();

	IFile[] findFilesForLocationURI(URI location);
}
