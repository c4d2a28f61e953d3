// Stand-in for the Eclipse/CDT host API: a monitor of one process stream.
package org.eclipse.debug.core.model;

import org.eclipse.debug.core.IStreamListener;

public interface IStreamMonitor {
	void addListener(IStreamListener listener);

	String getContents();

	void removeListener(IStreamListener listener);
}
