// Stand-in for the Eclipse/CDT host API: a preference scope.
package org.eclipse.core.runtime.preferences;

public interface IScopeContext {
	IEclipsePreferences getNode(String qualifier);
}
