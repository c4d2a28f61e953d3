// Stand-in for the Eclipse/CDT host API: a workspace resource.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

public interface IResource extends IAdaptable {
	String getName();

	IPath getLocation();

	boolean exists();

	IProject getProject();
}
