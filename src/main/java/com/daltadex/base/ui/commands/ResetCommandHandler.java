/*
 * Handles the reset command by asking TargetUtilities to reset the board; on a CoreException it
 * prints the stack trace and shows an error dialog that includes the exception message.
 */
package com.daltadex.base.ui.commands;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.target.TargetUtilities;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Command handler for BASE's reset button
 */
public class ResetCommandHandler extends AbstractHandler {
	
	public Object execute(ExecutionEvent event) throws ExecutionException {

		try {
			TargetUtilities.ResetBoard();
		} catch (CoreException e) {
			e.printStackTrace();
			MessageDialog.openError(BASEPlugin.getActiveShell(), "Reset failed",
					"Unable to execute JTAG proxy tool.\n(" + e.getMessage() + ")");
		}
		
		// Returns null whether or not the reset succeeded; a failure is reported only through the
		// dialog.
		return null;
	}
}
