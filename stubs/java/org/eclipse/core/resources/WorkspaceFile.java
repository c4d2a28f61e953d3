// Stand-in for the Eclipse/CDT host API: a file of a project, the project being the sub-folder of the workspace it lies in; two
// files of the same place are equal; markers are kept in memory.
package org.eclipse.core.resources;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

class WorkspaceFile implements IFile {
	private final IProject project;
	private final File file;

	WorkspaceFile(IProject project, File file) {
		this.project = project;
		this.file = file;
	}

	public String getName() {
		return file.getName();
	}

	public IPath getLocation() {
		return new Path(file.getPath());
	}

	public URI getRawLocationURI() {
		return file.toURI();
	}

	public boolean exists() {
		return file.isFile();
	}

	public IProject getProject() {
		return project;
	}

	public IMarker createMarker(final String type) {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		// Each call makes a separate marker nothing else can find; Eclipse records it on the file.
		return new IMarker() {
			public IResource getResource() {
				return WorkspaceFile.this;
			}

			public void setAttributes(Map<String, ? extends Object> values) {
				attributes.putAll(values);
			}

			public int getAttribute(String name, int defaultValue) {
				return attributes.get(name) instanceof Integer ? (Integer) attributes.get(name) : defaultValue;
			}

			public void delete() {
				attributes.clear();
			}
		};
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	public boolean equals(Object o) {
		return o instanceof WorkspaceFile && ((WorkspaceFile) o).file.equals(file);
	}

	public int hashCode() {
		return file.hashCode();
	}

	public String toString() {
		return "L/" + project.getName() + "/" + project.getLocation().toFile().toURI().relativize(file.toURI());
	}
}
