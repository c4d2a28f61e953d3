// Stand-in for the Eclipse/CDT host API: the C model of the workspace.
package org.eclipse.cdt.core.model;

public interface ICModel {
	ICProject getCProject(String name);
}
