// Stand-in for the Eclipse/CDT host API: CDT's process factory: starts a Spawner.
package org.eclipse.cdt.utils.spawner;

import java.io.IOException;

public class ProcessFactory {
	private static final ProcessFactory FACTORY = new ProcessFactory();

	public static ProcessFactory getFactory() {
		return FACTORY;
	}

	public Process exec(String[] cmdarray) throws IOException {
		return new Spawner(cmdarray);
	}
}
