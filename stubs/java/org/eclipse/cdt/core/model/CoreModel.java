// Stand-in for the Eclipse/CDT host API: the CDT core model: a C project for each workspace project.
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.ResourcesPlugin;

public class CoreModel {
	private static final CoreModel DEFAULT = new CoreModel();

	public static CoreModel getDefault() {
		return DEFAULT;
	}

	public ICModel getCModel() {
		return name -> () -> ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}
}
