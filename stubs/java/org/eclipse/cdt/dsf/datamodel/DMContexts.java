// Stand-in for the Eclipse/CDT host API: DSF data model context helpers.
package org.eclipse.cdt.dsf.datamodel;

public class DMContexts {
	/** @return the context itself or its nearest ancestor of the type (parents searched depth first), or null. */
	@SuppressWarnings("unchecked")
	public static <V extends IDMContext> V getAncestorOfType(IDMContext ctx, Class<V> ancestorType) {
		if (ctx == null)
			return null;
		if (ancestorType.isInstance(ctx))
			return (V) ctx;
		for (IDMContext parent : ctx.getParents()) {
			V ancestor = getAncestorOfType(parent, ancestorType);
			if (ancestor != null)
				return ancestor;
		}
		return null;
	}
}
