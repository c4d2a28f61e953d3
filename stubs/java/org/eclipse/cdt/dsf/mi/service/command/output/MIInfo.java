// Stand-in for the Eclipse/CDT host API: GDB/MI result of a command ("^done").
package org.eclipse.cdt.dsf.mi.service.command.output;

/**
 * Holds no MI output, unlike CDT's MIInfo, which wraps it and reports errors.
 */
public class MIInfo {
}
