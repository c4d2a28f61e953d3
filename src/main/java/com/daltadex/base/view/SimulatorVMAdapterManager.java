/*
 * Keeps one IVMAdapter per DSF session ID in a static synchronized map and creates a
 * SimulatorVMAdapter the first time a session is requested. A NullSimulatorVMAdapter is stored
 * under NULL_SESSION_ID when the class loads and is returned for a null session or ID. Lookup by
 * ID resolves the session through the session data manager and returns null for an unknown ID, and
 * disposeInactiveAdapters prunes entries whose sessions are gone.
 */
package com.daltadex.base.view;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.view.simulator.NullSimulatorVMAdapter;
import com.daltadex.base.view.simulator.SimulatorVMAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMAdapter;

/**
 * Global static adapter factory/manager
 */
public class SimulatorVMAdapterManager {

	private static final Map<String, IVMAdapter> adapterMap;
	
    public static final String NULL_SESSION_ID = "";
	
	static {
		adapterMap = Collections.synchronizedMap(new HashMap<String, IVMAdapter>());
		adapterMap.put(NULL_SESSION_ID, new NullSimulatorVMAdapter());
	}
	
    public static synchronized IVMAdapter getAdapter(DsfSession session) {
    	IVMAdapter adapter;
    	
    	if (session != null) {
    		adapter = adapterMap.get(session.getId());
    	} else {
    		adapter = adapterMap.get(NULL_SESSION_ID);
    	}
        if (adapter == null) {
            adapter = new SimulatorVMAdapter(session);
            // The new adapter is cached under the session ID, so later calls for the same session
            // reuse it.
            adapterMap.put(session.getId(), adapter);
        }
        return adapter;
    }
    
    public static synchronized IVMAdapter getAdapter(String sessionId) {
    	IVMAdapter adapter;
    	if (sessionId != null) {
    		adapter = adapterMap.get(sessionId);
    	} else {
    		adapter = adapterMap.get(NULL_SESSION_ID);
    	}
        if (adapter == null) {
            DsfSession session = BASEPlugin.getSessionDataManager().getSession(sessionId);
            // An unknown ID creates no entry, and the method then returns null.
            if (session != null) {
            	adapter = new SimulatorVMAdapter(session);
            	adapterMap.put(sessionId, adapter);
            }
        }
        return adapter;
    }
    
    public static synchronized void RemoveAdapter(DsfSession session) {
    	adapterMap.remove(session.getId());
    }
    
    public static synchronized void disposeInactiveAdapters() {
    	Set<String> sessionIds = adapterMap.keySet();
    	LinkedList<String> sessionsToRemove = new LinkedList<String>();
    	
    	// Keys are collected first and removed after the loop, because removing from the map while
    	// iterating its key set would raise ConcurrentModificationException.
    	for (String sessionId : sessionIds) {
    		if (!sessionId.equals(NULL_SESSION_ID)) {
    			DsfSession session = BASEPlugin.getSessionDataManager().getSession(sessionId);

    			// An entry is dropped only when the session data manager no longer knows the ID
    			// and DSF reports the session inactive; the NULL_SESSION_ID entry is always kept.
    			if ((session == null) && (!DsfSession.isSessionActive(sessionId)))  {
    				sessionsToRemove.add(sessionId);
    			}
    		}
    	}
    	
    	for (String sessionId : sessionsToRemove) {
    		adapterMap.remove(sessionId);
    	}
    	
    }

}
