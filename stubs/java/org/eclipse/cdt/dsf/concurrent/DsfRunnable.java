// Stand-in for the Eclipse/CDT host API: DSF runnable, a task for a DSF executor.
package org.eclipse.cdt.dsf.concurrent;

public abstract class DsfRunnable implements Runnable {
}
