// Stand-in for the Eclipse/CDT host API: DSF processes service.
package org.eclipse.cdt.dsf.debug.service;

public interface IProcesses {
}
