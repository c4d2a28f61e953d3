// Stand-in for the Eclipse/CDT host API: a project, a folder; two projects of the same folder are equal; its natures are kept
// in its .project file.
package org.eclipse.core.resources;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.NodeList;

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

	/**
	 * @return the natures the .project file lists (none when there is no such file).
	 */
	public IProjectDescription getDescription() throws CoreException {
		if (!exists())
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.resources", "Resource '/" + getName() + "' does not exist."));
		List<String> natures = new ArrayList<String>();
		File file = new File(dir, ".project");
		if (file.isFile()) {
			try {
				NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("nature");
				for (int i = 0; i < list.getLength(); i++)
					natures.add(list.item(i).getTextContent().trim());
			} catch (Exception e) {
				throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.resources", "Cannot read " + file, e));
			}
		}
		return new Description(natures.toArray(new String[0]));
	}

	/**
	 * Writes the description's natures to the .project file.
	 */
	public void setDescription(IProjectDescription description, IProgressMonitor monitor) throws CoreException {
		StringBuilder natures = new StringBuilder();
		for (String id : description.getNatureIds())
			natures.append("\t\t<nature>").append(id).append("</nature>\n");
		try {
			Files.writeString(new File(dir, ".project").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription>\n\t<name>"
					+ getName() + "</name>\n\t<natures>\n" + natures + "\t</natures>\n</projectDescription>\n");
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.resources", "Cannot write the .project of " + getName(), e));
		}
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

	private static class Description implements IProjectDescription {
		private String[] natures;

		Description(String[] natures) {
			this.natures = natures;
		}

		public String[] getNatureIds() {
			return natures.clone();
		}

		public void setNatureIds(String[] natures) {
			this.natures = natures.clone();
		}

		public boolean hasNature(String natureId) {
			return Arrays.asList(natures).contains(natureId);
		}
	}
}
