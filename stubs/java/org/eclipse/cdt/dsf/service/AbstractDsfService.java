// Stand-in for the Eclipse/CDT host API: DSF service base: a session's service, registered in the session's registry.
package org.eclipse.cdt.dsf.service;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.osgi.framework.BundleContext;

public abstract class AbstractDsfService {
	public static final String PROP_SESSION_ID = "org.eclipse.cdt.dsf.service.IService.session_id";

	private final DsfSession fSession;
	private DsfServicesTracker fTracker;
	private Dictionary<String, Object> fProperties;

	public AbstractDsfService(DsfSession session) {
		fSession = session;
	}

	public DsfSession getSession() {
		return fSession;
	}

	public DsfExecutor getExecutor() {
		return fSession.getExecutor();
	}

	/** The properties the service was registered with (with the session id), or null before. */
	public Dictionary<String, ?> getProperties() {
		return fProperties;
	}

	/** The stand-in registry does not go through OSGi; subclasses may return their bundle's context. */
	protected BundleContext getBundleContext() {
		return null;
	}

	protected DsfServicesTracker getServicesTracker() {
		return fTracker;
	}

	public void initialize(RequestMonitor rm) {
		fTracker = new DsfServicesTracker(getBundleContext(), fSession.getId());
		rm.done();
	}

	public void shutdown(RequestMonitor rm) {
		if (fTracker != null)
			fTracker.dispose();
		rm.done();
	}

	/** Registers the service in its session under the class names and its own class name. */
	protected void register(String[] classes, Dictionary<String, ?> properties) {
		String[] names = classes;
		if (!Arrays.asList(classes).contains(getClass().getName())) {
			names = Arrays.copyOf(classes, classes.length + 1);
			names[classes.length] = getClass().getName();
		}
		Hashtable<String, Object> props = new Hashtable<>();
		for (Enumeration<String> keys = properties.keys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			props.put(key, properties.get(key));
		}
		props.put(PROP_SESSION_ID, fSession.getId());
		fProperties = props;
		DsfServicesTracker.register(fSession.getId(), this, names);
	}

	protected void unregister() {
		DsfServicesTracker.unregister(fSession.getId(), this);
	}
}
