/*
 * Ties data-model requests to one simulator session, known only by the id read from the session at
 * construction. It is a root context with no parents and no adapters.
 */
package com.daltadex.base.debug;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Data-model context of a simulator session; two contexts of the same session are equal.
 */
public class SimulatorDMContext implements IDMContext {

	private final String sessionId;

	public SimulatorDMContext(DsfSession session) {
		sessionId = session.getId();
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public IDMContext[] getParents() {
		return new IDMContext[0];
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares only the session id, and hashCode uses the same id, so equal contexts always
		// hash alike.
		return obj instanceof SimulatorDMContext && ((SimulatorDMContext) obj).sessionId.equals(sessionId);
	}

	@Override
	public int hashCode() {
		return sessionId.hashCode();
	}

	@Override
	public String toString() {
		return "simulator(" + sessionId + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
