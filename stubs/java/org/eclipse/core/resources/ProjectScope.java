// Stand-in for the Eclipse/CDT host API: a project's preferences, in <project>/.settings/<qualifier>.prefs.
package org.eclipse.core.resources;

import java.io.File;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.PreferenceNode;

public final class ProjectScope implements IScopeContext {
	private final IProject project;

	public ProjectScope(IProject project) {
		this.project = project;
	}

	public IEclipsePreferences getNode(String qualifier) {
		return PreferenceNode.forFile(new File(project.getLocation().toFile(), ".settings/" + qualifier + ".prefs"), null);
	}
}
