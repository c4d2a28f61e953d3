// Stand-in for the Eclipse/CDT host API: the workspace, a folder given by the system property "osgi.instance.area" (a path or a
// file: URL), else "workspace" in the working directory.
package org.eclipse.core.resources;

import java.io.File;
import java.net.URI;

public final class ResourcesPlugin {
	private static IWorkspace workspace;

	public static synchronized IWorkspace getWorkspace() {
		String area = System.getProperty("osgi.instance.area", "workspace");
		File dir = area.startsWith("file:") ? new File(URI.create(area)) : new File(area);
		// Unlike Eclipse, follows later property changes.
		if (workspace == null || !workspace.getRoot().getLocation().toFile().equals(dir.getAbsoluteFile()))
			workspace = new Workspace(dir.getAbsoluteFile());
		return workspace;
	}
}
