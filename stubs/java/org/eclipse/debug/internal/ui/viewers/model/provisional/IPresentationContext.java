// Stand-in for the Eclipse/CDT host API: the context a viewer presents its model in (the part's id and properties).
package org.eclipse.debug.internal.ui.viewers.model.provisional;

public interface IPresentationContext {
	String getId();
}
