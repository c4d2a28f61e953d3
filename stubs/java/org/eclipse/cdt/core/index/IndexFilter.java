// Stand-in for the Eclipse/CDT host API: a filter of index bindings; ALL keeps every binding.
package org.eclipse.cdt.core.index;

public class IndexFilter {
	public static final IndexFilter ALL = new IndexFilter();
}
