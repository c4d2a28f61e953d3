package com.daltadex.base.example;

import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;
import org.eclipse.debug.core.model.IProcess;
import org.w3c.dom.Element;

import com.daltadex.base.IDHelper;

/**
 * The debug and run jobs: Run &gt; Debug (or Run) on a saved BA launch configuration.
 */
public class DebugJobs {

	/**
	 * Launches the configuration of that name in the mode, as the launch manager does: the
	 * delegate plugin.xml registers for the type and mode makes the launch and runs it. The GDB
	 * commands and the processes' output show as they come; the launch is then left running for
	 * the given time and terminated (or said to have ended, when its program ended meanwhile).
	 * 
	 * @return the terminated launch, or null when the launch failed
	 */
	public static ILaunch launch(String name, String mode, long millis) throws Exception {
		ILaunch launch = start(name, mode);
		if (launch == null)
			return null;
		// The launch keeps running in the background for this long before it is terminated.
		Thread.sleep(millis);
		terminate(launch);
		return launch;
	}

	/**
	 * @return the running launch, or null when the delegate refused or failed it (its message is
	 *         printed)
	 */
	public static ILaunch start(String name, String mode) throws Exception {
		ILaunchConfiguration config = configuration(name);
		ILaunchConfigurationDelegate2 delegate = null;
		// Every matching delegate element is instantiated and the last one wins. "modes" is
		// matched as a substring, so "run" also matches a list such as "debug,run".
		for (Element e : Example.extensions("org.eclipse.debug.core.launchDelegates", "launchDelegate")) //$NON-NLS-1$ //$NON-NLS-2$
			if (e.getAttribute("type").equals(IDHelper.LaunchConfigurationTypeID) //$NON-NLS-1$
					&& e.getAttribute("modes").contains(mode)) //$NON-NLS-1$
				delegate = (ILaunchConfigurationDelegate2) Class.forName(e.getAttribute("delegate")).getDeclaredConstructor().newInstance(); //$NON-NLS-1$
		if (delegate == null) {
			System.out.println("No launcher for " + mode + " mode"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		System.out.println("Launching " + name + " in " + mode + " mode"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ILaunch launch = delegate.getLaunch(config, mode);
		// The launch is added to the launch manager before the delegate runs it. If the delegate
		// then throws, the launch stays registered even though null is returned.
		DebugPlugin.getDefault().getLaunchManager().addLaunch(launch);
		try {
			delegate.launch(config, mode, launch, new NullProgressMonitor());
		} catch (CoreException e) {
			System.out.println("Launch failed: " + message(e)); //$NON-NLS-1$
			return null;
		}
		for (IProcess p : launch.getProcesses())
			System.out.println("Process: " + p.getLabel()); //$NON-NLS-1$
		return launch;
	}

	/**
	 * Terminates the launch as its Terminate button does and tells what ended; a launch that has
	 * already ended (its program ended) is only said to have ended, as its button is then disabled.
	 */
	public static void terminate(ILaunch launch) throws Exception {
		// A launch whose program has already ended is only reported, never terminated again.
		if (launch.isTerminated()) {
			System.out.println("Launch " + launch.getLaunchConfiguration().getName() + " has ended"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			System.out.println("Terminating " + launch.getLaunchConfiguration().getName()); //$NON-NLS-1$
			launch.terminate();
		}
		for (IProcess p : launch.getProcesses())
			System.out.println("Process " + p.getLabel() + (p.isTerminated() ? " ended" : " still running")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (launch instanceof GdbLaunch)
			System.out.println("Session active: " + ((GdbLaunch) launch).getSession().isActive()); //$NON-NLS-1$
	}

	/**
	 * @return the saved BA launch configuration of that name.
	 */
	public static ILaunchConfiguration configuration(String name) throws CoreException {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// Only configurations of the BA type are searched, and the first with that exact name is
		// returned.
		for (ILaunchConfiguration c : manager.getLaunchConfigurations(manager.getLaunchConfigurationType(IDHelper.LaunchConfigurationTypeID)))
			if (c.getName().equals(name))
				return c;
		throw new IllegalArgumentException("No launch configuration " + name); //$NON-NLS-1$
	}

	/**
	 * @return the status message with the messages of its causes.
	 */
	static String message(Throwable e) {
		// String.valueOf turns a null message into "null" rather than failing. Messages in the
		// cause chain append null as "null" too.
		StringBuilder b = new StringBuilder(e instanceof CoreException ? ((CoreException) e).getStatus().getMessage() : String.valueOf(e.getMessage()));
		for (Throwable c = e.getCause(); c != null; c = c.getCause())
			b.append(" / ").append(c instanceof CoreException ? ((CoreException) c).getStatus().getMessage() : c.getMessage()); //$NON-NLS-1$
		// The status's own exception is followed, recursively, only when the exception has no
		// cause. Otherwise the loop above has already printed the chain.
		if (e instanceof CoreException && ((CoreException) e).getStatus().getException() != null && e.getCause() == null)
			b.append(" / ").append(message(((CoreException) e).getStatus().getException())); //$NON-NLS-1$
		return b.toString();
	}
}
