// Stand-in for the Eclipse/CDT host API: the workspace.
package org.eclipse.core.resources;

public interface IWorkspace {
	IWorkspaceRoot getRoot();
}
