// Stand-in for the Eclipse/CDT host API: the workspace folder and its projects, its sub-folders.
package org.eclipse.core.resources;

import java.io.File;
import java.net.URI;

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

	/** @return the projects: the sub-folders, but the hidden ones (.metadata). */
	public IProject[] getProjects() {
		// Every non-hidden sub-folder counts; Eclipse lists only created projects.
		File[] dirs = dir.listFiles(f -> f.isDirectory() && !f.getName().startsWith("."));
		IProject[] projects = new IProject[dirs == null ? 0 : dirs.length];
		for (int i = 0; i < projects.length; i++)
			projects[i] = new Project(dirs[i]);
		return projects;
	}

	/** @return the file at that place, if it lies in a project. */
	public IFile[] findFilesForLocationURI(URI location) {
		File file = new File(location).getAbsoluteFile();
		for (File f = file; f.getParentFile() != null; f = f.getParentFile())
			if (f.getParentFile().equals(dir) && !f.equals(file) && !f.getName().startsWith("."))
				return new IFile[] { new WorkspaceFile(new Project(f), file) };
		return new IFile[0];
	}
}
