// Stand-in for the Eclipse/CDT host API: DSF executor, the single thread a DSF session runs on.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.ScheduledExecutorService;

public interface DsfExecutor extends ScheduledExecutorService {
	boolean isInExecutorThread();
}
