// Stand-in for the Eclipse/CDT host API: a project's description: the ids of its natures.
package org.eclipse.core.resources;

public interface IProjectDescription {
	String[] getNatureIds();

	void setNatureIds(String[] natures);

	boolean hasNature(String natureId);
}
