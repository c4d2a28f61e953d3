// Stand-in for the Eclipse/CDT host API: a marker on a file: a type and attributes (a text marker at a line).
package org.eclipse.core.resources;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public interface IMarker {
	String TEXT = "org.eclipse.core.resources.textmarker";
	String LINE_NUMBER = "lineNumber";

	IResource getResource();

	void setAttributes(Map<String, ? extends Object> attributes) throws CoreException;

	int getAttribute(String attributeName, int defaultValue);

	void delete() throws CoreException;
}
