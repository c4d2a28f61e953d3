// Stand-in for the Eclipse/CDT host API: the workspace folder and its projects, its sub-folders.
package org.eclipse.core.resources;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

class Workspace implements IWorkspace, IWorkspaceRoot {
	private final File dir;

	Workspace(File dir) {
		this.dir = dir;
	}

	public IWorkspaceRoot getRoot() {
		return this;
	}

	public IPath getLocation() {
		return new Path(dir.getPath());
	}

	public IProject getProject(String name) {
		return new Project(new File(dir, name));
	}
}
