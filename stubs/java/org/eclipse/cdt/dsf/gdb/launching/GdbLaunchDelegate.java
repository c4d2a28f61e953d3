// Stand-in for the Eclipse/CDT host API: GDB launch delegate base: the checks and helpers a GDB launch uses.
package org.eclipse.cdt.dsf.gdb.launching;

import java.io.IOException;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;

public abstract class GdbLaunchDelegate implements ILaunchConfigurationDelegate2 {

	protected void abort(String message, Throwable exception, int code) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.launch", code, message, exception));
	}

	/** @return the configuration's program, which must exist and be an ELF file. */
	protected IPath checkBinaryDetails(ILaunchConfiguration config) throws CoreException {
		IPath program = CDebugUtils.verifyProgramPath(config);
		try {
			new Elf(program.toOSString()).dispose();
		} catch (IOException e) {
			abort("Program is not a recognized executable: " + program.toOSString(), e, IStatus.ERROR);
		}
		return program;
	}

	/** GDB is not run by the stand-in host; this is the version the BA toolchain's gdb reports. */
	protected String getGDBVersion(ILaunchConfiguration config) throws CoreException {
		return "7.6.2";
	}
}
