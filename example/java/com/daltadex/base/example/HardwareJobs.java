package com.daltadex.base.example;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

import com.daltadex.base.launch.ProcessTerminator;

/**
 * The reset job: the board reset button of the main toolbar, as the workbench runs its command.
 */
public class HardwareJobs {

	private static final String PRESSED = "pressed"; //$NON-NLS-1$

	/**
	 * Presses the toolbar button plugin.xml contributes: its command, defined from plugin.xml, is
	 * run through the handler plugin.xml gives it, as the handler service does. The reset goes on
	 * in the background; until it has ended, each error dialog that opens is read out and closed
	 * with its default button, as a person would.
	 *
	 * @return the texts of the error dialogs (title, then message), none when the reset went through
	 */
	public static List<String> reset() throws Exception {
		// The first "command" element under org.eclipse.ui.menus is taken as the toolbar button.
		Element button = Example.extensions("org.eclipse.ui.menus", "command").get(0); //$NON-NLS-1$ //$NON-NLS-2$
		String id = button.getAttribute("commandId"); //$NON-NLS-1$
		CommandManager manager = new CommandManager();
		// Categories are defined before the command so that command.define gets a defined
		// category.
		for (Element e : Example.extensions("org.eclipse.ui.commands", "category")) //$NON-NLS-1$ //$NON-NLS-2$
			manager.getCategory(e.getAttribute("id")).define(e.getAttribute("name"), null); //$NON-NLS-1$ //$NON-NLS-2$
		Command command = manager.getCommand(id);
		for (Element e : Example.extensions("org.eclipse.ui.commands", "command")) //$NON-NLS-1$ //$NON-NLS-2$
			if (e.getAttribute("id").equals(id)) { //$NON-NLS-1$
				Category category = manager.getCategory(e.getAttribute("categoryId")); //$NON-NLS-1$
				command.define(e.getAttribute("name"), e.getAttribute("description"), category); //$NON-NLS-1$ //$NON-NLS-2$
			}
		// Every handler element for the id is created. The last one set is the one that stays.
		for (Element e : Example.extensions("org.eclipse.ui.handlers", "handler")) //$NON-NLS-1$ //$NON-NLS-2$
			if (e.getAttribute("commandId").equals(id)) //$NON-NLS-1$
				command.setHandler((IHandler) Example.create(e));
		System.out.println("Toolbar button " + button.getAttribute("label") + ": command " + command.getName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ", handler " + command.getHandler().getClass().getSimpleName()); //$NON-NLS-1$

		final Display display = Display.getDefault();
		final List<String> dialogs = new ArrayList<String>();
		Runnable closer = new Runnable() {
			public void run() {
				closeErrorDialogs(display, dialogs);
				// Reschedules itself, so open dialogs are checked every 50 ms until it is
				// cancelled below.
				display.timerExec(50, this);
			}
		};
		display.timerExec(50, closer);
		// executeWithChecks throws unless the command is defined, enabled and handled.
		command.executeWithChecks(new ExecutionEvent(command, Collections.emptyMap(), null, null));
		// ProcessTerminator waits for jp3 on its own thread and posts its report to the display.
		while (terminatorRunning())
			if (!display.readAndDispatch())
				Thread.sleep(20);
		// Runs the events left once the terminator thread has ended, including its posted report.
		while (display.readAndDispatch()) {
			// the report posted last
		}
		// A delay of -1 cancels the pending timer.
		display.timerExec(-1, closer);
		if (dialogs.isEmpty())
			System.out.println("Reset done, no error reported"); //$NON-NLS-1$
		return dialogs;
	}

	/**
	 * True while any live ProcessTerminator thread exists. If none was started, the wait above
	 * ends at once.
	 */
	private static boolean terminatorRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof ProcessTerminator && t.isAlive())
				return true;
		return false;
	}

	/**
	 * Prints the title and message of each open message dialog and presses its default button.
	 */
	private static void closeErrorDialogs(Display display, List<String> dialogs) {
		for (Shell shell : display.getShells()) {
			// PRESSED skips dialogs already handled, since the asynchronous press may not have run
			// when the timer fires again.
			if (!(shell.getData() instanceof MessageDialog) || !shell.isVisible() || shell.getData(PRESSED) != null)
				continue;
			String text = shell.getText() + ":" + Example.texts(shell); //$NON-NLS-1$
			dialogs.add(text);
			Button ok = shell.getDefaultButton();
			System.out.println("Error dialog " + text + "\n  [" + ok.getText() + "] pressed"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Pressed once the timer has returned: GTK objects to a window closed inside its timer.
			shell.setData(PRESSED, ok);
			display.asyncExec(() -> ok.notifyListeners(SWT.Selection, new Event()));
		}
	}
}
