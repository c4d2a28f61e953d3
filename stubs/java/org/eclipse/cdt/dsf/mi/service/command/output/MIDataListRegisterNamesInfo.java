// Stand-in for the Eclipse/CDT host API: GDB/MI result of -data-list-register-names: the target's register names.
package org.eclipse.cdt.dsf.mi.service.command.output;

public class MIDataListRegisterNamesInfo extends MIInfo {
	private final String[] fRegisterNames;

	/**
	 * Takes the names directly; CDT's class parses them from GDB's MI output.
	 */
	public MIDataListRegisterNamesInfo(String[] registerNames) {
		fRegisterNames = registerNames;
	}

	public String[] getRegisterNames() {
		return fRegisterNames;
	}
}
