// Stand-in for the Eclipse/CDT host API: GDB/MI command factory: the commands as GDB gets them.
package org.eclipse.cdt.dsf.mi.service.command;

import java.io.File;

import org.eclipse.cdt.dsf.debug.service.IRunControl.IContainerDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService.ICommandControlDMContext;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataListRegisterNamesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;

/**
 * Each method returns a plain MICommand or CLICommand holding the operation and parameters, not
 * CDT's dedicated command class for that command.
 */
public class CommandFactory {

	public ICommand<MIDataListRegisterNamesInfo> createMIDataListRegisterNames(IContainerDMContext ctx) {
		return new MICommand<MIDataListRegisterNamesInfo>(ctx, "-data-list-register-names");
	}

	public ICommand<MIInfo> createMIEnvironmentCD(ICommandControlDMContext ctx, String path) {
		return new MICommand<MIInfo>(ctx, "-environment-cd", new String[] { path });
	}

	public ICommand<MIInfo> createMIGDBSetBreakpointPending(ICommandControlDMContext ctx, boolean enable) {
		return new MICommand<MIInfo>(ctx, "-gdb-set", new String[] { "breakpoint", "pending", enable ? "on" : "off" });
	}

	public ICommand<MIInfo> createMIEnablePrettyPrinting(ICommandControlDMContext ctx) {
		return new MICommand<MIInfo>(ctx, "-enable-pretty-printing");
	}

	public ICommand<MIInfo> createCLISource(ICommandControlDMContext ctx, String file) {
		return new CLICommand<MIInfo>(ctx, "source " + file);
	}

	public ICommand<MIInfo> createMIGDBSetAutoSolib(ICommandControlDMContext ctx, boolean isSet) {
		return new MICommand<MIInfo>(ctx, "-gdb-set", new String[] { "auto-solib-add", isSet ? "on" : "off" });
	}

	public ICommand<MIInfo> createMIGDBSetSolibSearchPath(ICommandControlDMContext ctx, String[] paths) {
		return new MICommand<MIInfo>(ctx, "-gdb-set",
				new String[] { "solib-search-path", String.join(File.pathSeparator, paths) });
	}
}
