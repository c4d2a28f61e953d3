// Stand-in for the Eclipse/CDT host API: GDB command in CLI form, sent to GDB as written.
package org.eclipse.cdt.dsf.mi.service.command.commands;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;

public class CLICommand<V extends MIInfo> extends MICommand<V> {
	public CLICommand(IDMContext ctx, String oper) {
		super(ctx, oper);
	}
}
