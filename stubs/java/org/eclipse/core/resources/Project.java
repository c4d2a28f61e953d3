// Stand-in for the Eclipse/CDT host API: a project, a folder; two projects of the same folder are equal.
package org.eclipse.core.resources;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

class Project implements IProject {
	private final File dir;

	Project(File dir) {
		this.dir = dir;
	}

	public String getName() {
		return dir.getName();
	}

	public IPath getLocation() {
		return new Path(dir.getPath());
	}

	public boolean exists() {
		return dir.isDirectory();
	}

	public boolean isOpen() {
		return exists();
	}

	public IProject getProject() {
		return this;
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	public boolean equals(Object o) {
		return o instanceof Project && ((Project) o).dir.equals(dir);
	}

	public int hashCode() {
		return dir.hashCode();
	}

	public String toString() {
		return "P/" + getName();
	}
}
