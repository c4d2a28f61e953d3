// Stand-in for the Eclipse/CDT host API: debug UI tools: the debug context manager, one context service a workbench window,
// which passes on the events of the window's context providers.
package org.eclipse.debug.ui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.contexts.IDebugContextManager;
import org.eclipse.debug.ui.contexts.IDebugContextProvider;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

public class DebugUITools {
	private static final Map<IWorkbenchWindow, IDebugContextService> fgServices = new HashMap<IWorkbenchWindow, IDebugContextService>();

	public static IDebugContextManager getDebugContextManager() {
		return window -> {
			synchronized (fgServices) {
				return fgServices.computeIfAbsent(window, w -> new ContextService());
			}
		};
	}

	/** The listener gets the debug context events of the part's window. */
	public static void addPartDebugContextListener(IWorkbenchPartSite site, IDebugContextListener listener) {
		getDebugContextManager().getContextService(site.getWorkbenchWindow()).addDebugContextListener(listener);
	}

	public static void removePartDebugContextListener(IWorkbenchPartSite site, IDebugContextListener listener) {
		getDebugContextManager().getContextService(site.getWorkbenchWindow()).removeDebugContextListener(listener);
	}

	/** The active context is that of the provider added last. */
	private static class ContextService implements IDebugContextService, IDebugContextListener {
		private final List<IDebugContextListener> fListeners = new CopyOnWriteArrayList<IDebugContextListener>();
		private volatile IDebugContextProvider fProvider;

		public ISelection getActiveContext() {
			return fProvider == null ? null : fProvider.getActiveContext();
		}

		public void addDebugContextListener(IDebugContextListener listener) {
			fListeners.add(listener);
		}

		public void removeDebugContextListener(IDebugContextListener listener) {
			fListeners.remove(listener);
		}

		public void addDebugContextProvider(IDebugContextProvider provider) {
			// A later provider replaces the earlier one here, whose events still arrive; Eclipse
			// takes the active context from the active part's provider.
			fProvider = provider;
			provider.addDebugContextListener(this);
		}

		public void debugContextChanged(DebugContextEvent event) {
			for (IDebugContextListener l : fListeners)
				l.debugContextChanged(event);
		}
	}
}
