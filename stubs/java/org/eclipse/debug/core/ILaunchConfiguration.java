// Stand-in for the Eclipse/CDT host API: a launch configuration: named attributes.
package org.eclipse.debug.core;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public interface ILaunchConfiguration {
	/** The memento of the configuration's source locator. */
	String ATTR_SOURCE_LOCATOR_MEMENTO = "org.eclipse.debug.core.source_locator_memento";

	String getName();

	/** The file that keeps the attributes. */
	IPath getLocation();

	String getAttribute(String name, String defaultValue) throws CoreException;

	int getAttribute(String name, int defaultValue) throws CoreException;

	boolean getAttribute(String name, boolean defaultValue) throws CoreException;

	List<String> getAttribute(String name, List<String> defaultValue) throws CoreException;

	Map<String, String> getAttribute(String name, Map<String, String> defaultValue) throws CoreException;

	Map<String, Object> getAttributes() throws CoreException;

	boolean hasAttribute(String name) throws CoreException;

	ILaunchConfigurationWorkingCopy getWorkingCopy() throws CoreException;
}
