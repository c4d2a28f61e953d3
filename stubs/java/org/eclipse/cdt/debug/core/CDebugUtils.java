// Stand-in for the Eclipse/CDT host API: the checks of a C/C++ launch configuration's project and program.
package org.eclipse.cdt.debug.core;

import java.io.File;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;

public class CDebugUtils {
	public static final String ATTR_PROJECT_NAME = "org.eclipse.cdt.launch.PROJECT_ATTR";
	public static final String ATTR_PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME";

	/**
	 * @return the configuration's project, which must exist and be open.
	 */
	public static ICProject verifyCProject(ILaunchConfiguration config) throws CoreException {
		String name = config.getAttribute(ATTR_PROJECT_NAME, "");
		if (name.isEmpty())
			throw error("C/C++ project not specified");
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.isOpen())
			throw error("Project " + name + " does not exist or is closed");
		return () -> project;
	}

	/**
	 * @return the configuration's program file, relative to its project unless absolute; it must
	 *         exist.
	 */
	public static IPath verifyProgramPath(ILaunchConfiguration config) throws CoreException {
		String program = config.getAttribute(ATTR_PROGRAM_NAME, "");
		if (program.isEmpty())
			throw error("Program file not specified");
		File file = new File(program);
		if (!file.isAbsolute())
			file = new File(verifyCProject(config).getProject().getLocation().toFile(), program);
		if (!file.isFile())
			throw error("Program file does not exist: " + file);
		return new Path(file.getAbsolutePath());
	}

	private static CoreException error(String message) {
		return new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.debug.core", message));
	}
}
