// Stand-in for the Eclipse/CDT host API: a listener to a process stream.
package org.eclipse.debug.core;

import org.eclipse.debug.core.model.IStreamMonitor;

public interface IStreamListener {
	void streamAppended(String text, IStreamMonitor monitor);
}
