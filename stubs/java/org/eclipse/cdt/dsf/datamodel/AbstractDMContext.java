// Stand-in for the Eclipse/CDT host API: DSF base data model context; equal when of the same class, session and parents.
package org.eclipse.cdt.dsf.datamodel;

import java.util.Arrays;

import org.eclipse.cdt.dsf.service.DsfSession;

public abstract class AbstractDMContext implements IDMContext {
	private final String fSessionId;
	private final IDMContext[] fParents;

	public AbstractDMContext(String sessionId, IDMContext[] parents) {
		fSessionId = sessionId;
		fParents = parents;
	}

	public AbstractDMContext(DsfSession session, IDMContext[] parents) {
		this(session.getId(), parents);
	}

	@Override
	public String getSessionId() {
		return fSessionId;
	}

	@Override
	public IDMContext[] getParents() {
		return fParents;
	}

	/** The session's model adapter for the type, if the session is still active. */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		DsfSession session = DsfSession.getSession(fSessionId);
		return session == null ? null : session.getModelAdapter(adapter);
	}

	@Override
	public boolean equals(Object obj) {
		// DSF declares equals and hashCode abstract, offering baseEquals; here subclasses inherit
		// these.
		return obj != null && obj.getClass() == getClass()
				&& ((AbstractDMContext) obj).fSessionId.equals(fSessionId)
				&& Arrays.equals(((AbstractDMContext) obj).fParents, fParents);
	}

	@Override
	public int hashCode() {
		return fSessionId.hashCode() * 31 + Arrays.hashCode(fParents);
	}
}
