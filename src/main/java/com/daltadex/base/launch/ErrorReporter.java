/*
 * Holds one message and, when run as a Runnable, shows it in an error dialog titled "Execution
 * failed" over the plug-in's active shell.
 */
package com.daltadex.base.launch;

import com.daltadex.base.BASEPlugin;

import org.eclipse.jface.dialogs.MessageDialog;

class ErrorReporter implements Runnable {
	String message = null;
	ErrorReporter(String message) {
		this.message = message;
	}
	@Override
	public void run() {
		MessageDialog.openError(BASEPlugin.getActiveShell(), "Execution failed", message);
	}
}
