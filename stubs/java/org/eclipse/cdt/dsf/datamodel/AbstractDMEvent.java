// Stand-in for the Eclipse/CDT host API: DSF data model event about a context.
package org.eclipse.cdt.dsf.datamodel;

public abstract class AbstractDMEvent<V extends IDMContext> {
	private final V fContext;

	public AbstractDMEvent(V context) {
		fContext = context;
	}

	public V getDMContext() {
		return fContext;
	}
}
