// Stand-in for the Eclipse/CDT host API: DSF services tracker: finds the services registered in a session.
package org.eclipse.cdt.dsf.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;

/**
 * The stand-in's service registry is this class's static map: session id to the services
 * registered in the session, in registration order, each with the class names it was registered
 * under (AbstractDsfService.register/unregister fill it; DsfSession.endSession drops a session).
 * The bundle context is not used.
 */
public class DsfServicesTracker {
	private static final Map<String, List<Object[]>> fgRegistry = new HashMap<>(); // {service, String[] names}

	private final String fSessionId;

	public DsfServicesTracker(BundleContext bundleContext, String sessionId) {
		fSessionId = sessionId;
	}

	/** @return the first service of the session registered under the class's name, or null. */
	public <V> V getService(Class<V> serviceClass) {
		synchronized (fgRegistry) {
			for (Object[] registration : fgRegistry.getOrDefault(fSessionId, List.of())) {
				if (Arrays.asList((String[]) registration[1]).contains(serviceClass.getName()))
					return serviceClass.cast(registration[0]);
			}
		}
		return null;
	}

	/** Stand-in addition: the session's services in registration order (GdbLaunch shuts them down). */
	public List<Object> getServices() {
		List<Object> services = new ArrayList<>();
		synchronized (fgRegistry) {
			for (Object[] registration : fgRegistry.getOrDefault(fSessionId, List.of()))
				services.add(registration[0]);
		}
		return services;
	}

	/** The tracker holds no references; nothing to release. */
	public void dispose() {
	}

	static void register(String sessionId, Object service, String[] classNames) {
		synchronized (fgRegistry) {
			List<Object[]> registrations = fgRegistry.computeIfAbsent(sessionId, id -> new ArrayList<>());
			// A repeat registration replaces the service's entry and moves it last; OSGi would
			// keep both registrations.
			registrations.removeIf(registration -> registration[0] == service);
			registrations.add(new Object[] { service, classNames });
		}
	}

	static void unregister(String sessionId, Object service) {
		synchronized (fgRegistry) {
			List<Object[]> registrations = fgRegistry.get(sessionId);
			if (registrations != null)
				registrations.removeIf(registration -> registration[0] == service);
		}
	}

	static void removeSession(String sessionId) {
		synchronized (fgRegistry) {
			fgRegistry.remove(sessionId);
		}
	}
}
