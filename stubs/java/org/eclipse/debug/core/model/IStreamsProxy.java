// Stand-in for the Eclipse/CDT host API: the streams of a process.
package org.eclipse.debug.core.model;

import java.io.IOException;

public interface IStreamsProxy {
	IStreamMonitor getErrorStreamMonitor();

	IStreamMonitor getOutputStreamMonitor();

	void write(String input) throws IOException;
}
