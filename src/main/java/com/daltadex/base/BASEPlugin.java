package com.daltadex.base;

import com.daltadex.base.runtime.datamodel.SessionDataManager;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator; the static instance is set in start and cleared in stop, so static helpers
 * see null outside that window.
 */
public class BASEPlugin extends AbstractUIPlugin {
	private static BASEPlugin plugin;
	protected SessionDataManager sessionDataManager;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start succeeds, so getDefault never returns a half-started plug-in.
		plugin = this;
		sessionDataManager = new SessionDataManager();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so logging during shutdown falls back to standard output
		// instead of the closing log.
		plugin = null;
		super.stop(context);
	}

	public static BASEPlugin getDefault() {
		return plugin;
	}

	/**
	 * Logs exceptions to this plug-in's log file.
	 * 
	 * @param e
	 *            the exception
	 */
	public static void logError(final Exception e) {
		Status s = null;
		if (e != null) {
			s = new Status(IStatus.ERROR, getPluginID(), e.getMessage(), e);
		} else {
			s = new Status(IStatus.ERROR, getPluginID(),
					"error: undefined entry");
		}
		log(s);
	}

	/**
	 * Logs an error message to this plug-in's log file.
	 * 
	 * @param message
	 *            the error message to log
	 */
	public static void logError(final String message) {
		log(new Status(IStatus.ERROR, getPluginID(), message));
	}

	/**
	 * Logs an error message, naming an exception to this plug-in's log file.
	 * 
	 * @param message
	 *            the error message to log
	 * @param e
	 *            the exception
	 */
	public static void logError(final String message, final Exception e) {
		log(new Status(IStatus.ERROR, getPluginID(), message, e));
	}

	/**
	 * Adds a given status into this plug-in's status log.
	 * 
	 * @param status
	 *            status to log
	 */
	public static void log(final IStatus status) {
		if (status == null)
			return;
		// Before start or after stop there is no platform log; the status is printed so it is not
		// lost.
		if (getDefault() == null || getDefault().getLog() == null) {
			System.out.println(status);
			return;
		}
		final ILog log = getDefault().getLog();
		// Only WARNING and ERROR reach the plug-in log; INFO and OK statuses show up only in
		// debugging mode.
		if (status.getSeverity() >= IStatus.WARNING)
			log.log(status);
		if (getDefault().isDebugging()) {
			// print log also to System.err when in debugging mode to be able to
			// see it in the console
			System.err.print(getPluginID() + ": " + status.getMessage()); //$NON-NLS-1$$ //$NON-NLS-2$
			if (status.getCode() != 0) {
				System.err.print("(" + status.getCode() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			System.err.println(""); //$NON-NLS-1$
			if (status.getException() != null)
				status.getException().printStackTrace();
		}
	}

	/**
	 * Returns the bundle context for this plug-in.
	 * 
	 * @return bundle context
	 */
	public static BundleContext getBundleContext() {
		// Throws NullPointerException when the plug-in is not started.
		return getDefault().getBundle().getBundleContext();
	}

	/**
	 * Returns default display.
	 * 
	 * @return default display
	 */
	public static Display getStandardDisplay() {
		// Prefers the display of the calling UI thread; Display.getDefault is used from other
		// threads.
		Display display = Display.getCurrent();
		if (display == null)
			display = Display.getDefault();
		return display;
	}

	/**
	 * Returns the active shell.
	 * 
	 * @return active shell
	 */
	public static Shell getActiveShell() {
		return getStandardDisplay().getActiveShell();
	}

	/**
	 * Returns the active workbench window.
	 * 
	 * @return active workbench window
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// Throws NullPointerException when the plug-in is not started.
		return getDefault().getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * Returns the active workbench page.
	 * 
	 * @return active workbench page
	 */
	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow w = getActiveWorkbenchWindow();
		if (w != null)
			return w.getActivePage();
		return null;
	}

	/**
	 * Returns the plug-in ID.
	 * 
	 * @return the plug-in ID.
	 */
	public static String getPluginID() {
		return IDHelper.CORE_PLUGIN_ID;
	}

	/**
	 * Returns the session data manager. The session data manager is initialised
	 * when plug-in is started.
	 * 
	 * @return the session data manager.
	 */
	public static SessionDataManager getSessionDataManager() {
		// Fails loudly with a message instead of returning null, so callers before start get a
		// clear cause.
		if (plugin != null)
			return plugin.sessionDataManager;
		throw new NullPointerException(
				"Session data manager does not exist. Plugin not started yet.");
	}
}
