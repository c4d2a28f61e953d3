// Stand-in for the Eclipse/CDT host API: the running workbench, which the host (the example) sets.
package org.eclipse.ui;

public final class PlatformUI {
	private static IWorkbench workbench;

	public static IWorkbench getWorkbench() {
		// Before setWorkbench this gives null in this stub, while Eclipse throws
		// IllegalStateException when no workbench exists.
		return workbench;
	}

	public static void setWorkbench(IWorkbench w) {
		workbench = w;
	}
}
