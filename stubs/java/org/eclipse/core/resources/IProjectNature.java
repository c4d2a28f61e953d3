// Stand-in for the Eclipse/CDT host API: the behaviour a nature (named in plugin.xml) gives the projects that have it.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;

public interface IProjectNature {
	void configure() throws CoreException;

	void deconfigure() throws CoreException;

	IProject getProject();

	void setProject(IProject project);
}
