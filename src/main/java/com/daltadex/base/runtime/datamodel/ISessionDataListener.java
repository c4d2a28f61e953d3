package com.daltadex.base.runtime.datamodel;

import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Interested user should implement this interface
 * to be notified of session data updates.
 * 
 *
 */
public interface ISessionDataListener {
	/**
	 * data is the updated model object for the given session.
	 */
	public void dataUpdated(DsfSession session, Object data);
}
