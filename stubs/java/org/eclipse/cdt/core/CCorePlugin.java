// Stand-in for the Eclipse/CDT host API: the CDT core plug-in, holder of the index manager.
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.index.ProjectSourceIndex;

public class CCorePlugin {
	/** A project's index is read from its sources when it is asked for. */
	public static IIndexManager getIndexManager() {
		return project -> new ProjectSourceIndex(project.getProject().getLocation().toFile());
	}
}
