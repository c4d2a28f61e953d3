// Stand-in for the Eclipse/CDT host API: a launch configuration: named attributes.
package org.eclipse.debug.core;

import org.eclipse.core.runtime.CoreException;

public interface ILaunchConfiguration {
	String getAttribute(String name, String defaultValue) throws CoreException;
}
