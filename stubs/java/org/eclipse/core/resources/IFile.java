// Stand-in for the Eclipse/CDT host API: a file of a workspace project.
package org.eclipse.core.resources;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;

public interface IFile extends IResource {
	URI getRawLocationURI();

	IMarker createMarker(String type) throws CoreException;
}
