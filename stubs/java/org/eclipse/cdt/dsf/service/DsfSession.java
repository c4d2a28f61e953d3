// Stand-in for the Eclipse/CDT host API: DSF session: an id, an executor, model adapters, service event listeners.
package org.eclipse.cdt.dsf.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.osgi.framework.Filter;

public class DsfSession {

	public interface SessionStartedListener {
		void sessionStarted(DsfSession session);
	}

	public interface SessionEndedListener {
		void sessionEnded(DsfSession session);
	}

	private static final Map<String, DsfSession> fgActiveSessions = new ConcurrentHashMap<>();
	private static final List<SessionStartedListener> fgStartedListeners = new CopyOnWriteArrayList<>();
	private static final List<SessionEndedListener> fgEndedListeners = new CopyOnWriteArrayList<>();
	private static int fgNextId;

	private final String fId;
	private final DsfExecutor fExecutor;
	private volatile boolean fActive = true;
	private final Map<Class<?>, Object> fModelAdapters = new ConcurrentHashMap<>();
	private final List<Object[]> fServiceEventListeners = new CopyOnWriteArrayList<>(); // {listener, filter}

	private DsfSession(String id, DsfExecutor executor) {
		fId = id;
		fExecutor = executor;
	}

	/** Starts a session with a new id and tells the session started listeners. */
	public static DsfSession startSession(DsfExecutor executor, String ownerId) {
		DsfSession session;
		synchronized (DsfSession.class) {
			// The ownerId argument is ignored here, whereas CDT's session stores it with the
			// session.
			session = new DsfSession(Integer.toString(fgNextId++), executor);
		}
		fgActiveSessions.put(session.fId, session);
		for (SessionStartedListener listener : fgStartedListeners)
			listener.sessionStarted(session);
		return session;
	}

	/** Ends the session, drops its service registry and tells the session ended listeners. */
	public static void endSession(DsfSession session) {
		if (fgActiveSessions.remove(session.fId) == null)
			return;
		session.fActive = false;
		// The session's services are dropped from the stub's static registry here, whereas ending
		// a CDT session leaves services registered until they unregister themselves.
		DsfServicesTracker.removeSession(session.fId);
		for (SessionEndedListener listener : fgEndedListeners)
			listener.sessionEnded(session);
	}

	public static DsfSession getSession(String sessionId) {
		return fgActiveSessions.get(sessionId);
	}

	public static boolean isSessionActive(String sessionId) {
		return fgActiveSessions.containsKey(sessionId);
	}

	public static void addSessionStartedListener(SessionStartedListener listener) {
		fgStartedListeners.add(listener);
	}

	public static void removeSessionStartedListener(SessionStartedListener listener) {
		fgStartedListeners.remove(listener);
	}

	public static void addSessionEndedListener(SessionEndedListener listener) {
		fgEndedListeners.add(listener);
	}

	public static void removeSessionEndedListener(SessionEndedListener listener) {
		fgEndedListeners.remove(listener);
	}

	public String getId() {
		return fId;
	}

	public boolean isActive() {
		return fActive;
	}

	public DsfExecutor getExecutor() {
		return fExecutor;
	}

	public void registerModelAdapter(Class<?> adapterType, Object adapter) {
		fModelAdapters.put(adapterType, adapter);
	}

	@SuppressWarnings("unchecked")
	public <T> T getModelAdapter(Class<T> adapterType) {
		return (T) fModelAdapters.get(adapterType);
	}

	/** The listener gets the events whose dispatching service's properties match the filter (null: all). */
	public void addServiceEventListener(Object listener, Filter filter) {
		fServiceEventListeners.add(new Object[] { listener, filter });
	}

	public void removeServiceEventListener(Object listener) {
		fServiceEventListeners.removeIf(entry -> entry[0] == listener);
	}

	/**
	 * On the executor, calls each listener's public @DsfServiceEventHandler methods whose one
	 * parameter accepts the event. Nothing is delivered once the executor is shut down.
	 */
	public void dispatchEvent(final Object event, final Dictionary<?, ?> serviceProperties) {
		try {
			fExecutor.execute(() -> {
				for (Object[] entry : fServiceEventListeners) {
					if (entry[1] != null && (serviceProperties == null || !matches((Filter) entry[1], serviceProperties)))
						continue;
					callHandlers(entry[0], event);
				}
			});
		} catch (RejectedExecutionException e) {
			// session executor shut down: no more events
		}
	}

	@SuppressWarnings("unchecked")
	private static boolean matches(Filter filter, Dictionary<?, ?> properties) {
		return filter.match((Dictionary<String, ?>) properties);
	}

	private static void callHandlers(Object listener, Object event) {
		for (Method method : listener.getClass().getMethods()) {
			if (!method.isAnnotationPresent(DsfServiceEventHandler.class) || method.getParameterCount() != 1
					|| !method.getParameterTypes()[0].isInstance(event))
				continue;
			try {
				method.setAccessible(true);
				method.invoke(listener, event);
			} catch (InvocationTargetException e) {
				// A handler's exception is only printed to standard error, whereas CDT's session
				// logs such failures through its plugin.
				e.getCause().printStackTrace();
			} catch (IllegalAccessException | RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
