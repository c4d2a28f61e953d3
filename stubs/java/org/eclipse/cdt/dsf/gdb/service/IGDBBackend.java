// Stand-in for the Eclipse/CDT host API: GDB backend service: the GDB process of the session.
package org.eclipse.cdt.dsf.gdb.service;

public interface IGDBBackend {
	Process getProcess();
}
