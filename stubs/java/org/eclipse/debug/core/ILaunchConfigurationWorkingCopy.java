// Stand-in for the Eclipse/CDT host API: an editable copy of a launch configuration; doSave writes its file.
package org.eclipse.debug.core;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public interface ILaunchConfigurationWorkingCopy extends ILaunchConfiguration {
	/** A null value removes the attribute. */
	void setAttribute(String name, String value);

	void setAttribute(String name, int value);

	void setAttribute(String name, boolean value);

	void setAttribute(String name, List<String> value);

	void setAttribute(String name, Map<String, String> value);

	/** @return the saved configuration, read back from its file. */
	ILaunchConfiguration doSave() throws CoreException;
}
