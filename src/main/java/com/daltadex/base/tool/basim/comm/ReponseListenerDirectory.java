/*
 * Keeps two registries of reply listeners, one keyed by query id and one by the reply type's
 * canonical name, and merges both for a given reply. Adding a listener appends it, so the same
 * listener can be registered twice.
 */
package com.daltadex.base.tool.basim.comm;

import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class ReponseListenerDirectory {

	private final TreeMap<Long,Vector<IBasimResponseListener>> byQid = new TreeMap<Long,Vector<IBasimResponseListener>>();
	private final TreeMap<String,Vector<IBasimResponseListener>> byResponseClass = new TreeMap<String,Vector<IBasimResponseListener>>();
	
	public ReponseListenerDirectory() {
	}
	
	public void addListener(long qId, IBasimResponseListener listener) {
		Vector<IBasimResponseListener> listeners = byQid.get(qId);
		if (listeners == null)
			listeners = new Vector<IBasimResponseListener>();
		listeners.add(listener);
		byQid.put(qId, listeners);
	}
	
	/**
	 * Drops every listener for that id at once and returns them, or null when none were
	 * registered.
	 */
	public List<IBasimResponseListener> removeListeners(long qId) {
		return byQid.remove(qId);
	}

	public void addListener(Class<? extends IBasimResponse> responseClass, IBasimResponseListener listener) {
		Vector<IBasimResponseListener> listeners = byResponseClass.get(responseClass.getCanonicalName());
		if (listeners == null)
			listeners = new Vector<IBasimResponseListener>();
		listeners.add(listener);
		byResponseClass.put(responseClass.getCanonicalName(), listeners);
	}
	
	/**
	 * Leaves the list in the map even after it becomes empty.
	 */
	public void removeListener(Class<? extends BasimResponse> responseClass, IBasimResponseListener listener) {
		Vector<IBasimResponseListener> listeners = byResponseClass.get(responseClass.getCanonicalName());
		if (listeners != null) {
			listeners.remove(listener);
		}
	}
	
	public List<IBasimResponseListener> getInterestedListeners(IBasimResponse response) {
		assert(response != null);
		Vector<IBasimResponseListener> result = new Vector<IBasimResponseListener>();
		
		// Query-id listeners come first, then type listeners, so a listener registered both ways
		// is listed twice.
		if (byQid.containsKey(response.getQId()))
			result.addAll(byQid.get(response.getQId()));
		
		// Matches only the exact runtime class, so a listener keyed on BasimResponse does not hear
		// replies of its subclasses.
		if (byResponseClass.containsKey(response.getClass().getCanonicalName()))
			result.addAll(byResponseClass.get(response.getClass().getCanonicalName()));
		
		return result;
	}
}
