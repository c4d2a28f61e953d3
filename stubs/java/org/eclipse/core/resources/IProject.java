// Stand-in for the Eclipse/CDT host API: a project: a sub-folder of the workspace.
package org.eclipse.core.resources;

public interface IProject extends IResource {
	boolean isOpen();
}
