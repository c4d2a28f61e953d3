// Stand-in for the Eclipse/CDT host API: GDB/MI command: operation and parameters, as the text GDB gets.
package org.eclipse.cdt.dsf.mi.service.command.commands;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;

public class MICommand<V extends MIInfo> implements ICommand<V> {
	private final IDMContext fContext;
	private final String fOperation;
	private final String[] fParameters;

	public MICommand(IDMContext ctx, String operation) {
		this(ctx, operation, new String[0]);
	}

	public MICommand(IDMContext ctx, String operation, String[] parameters) {
		fContext = ctx;
		fOperation = operation;
		fParameters = parameters;
	}

	@Override
	public IDMContext getContext() {
		return fContext;
	}

	public String getOperation() {
		return fOperation;
	}

	/** The command line sent to GDB: the operation, then the parameters, quoted if they hold blanks or quotes. */
	public String constructCommand() {
		StringBuilder command = new StringBuilder(fOperation);
		for (String parameter : fParameters) {
			command.append(' ');
			if (parameter.isEmpty() || parameter.matches(".*[\\s\"\\\\].*"))
				command.append('"').append(parameter.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			else
				command.append(parameter);
		}
		return command.toString();
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass()
				&& java.util.Objects.equals(((MICommand<?>) obj).fContext, fContext)
				&& ((MICommand<?>) obj).constructCommand().equals(constructCommand());
	}

	@Override
	public int hashCode() {
		return constructCommand().hashCode();
	}

	@Override
	public String toString() {
		return constructCommand();
	}
}
