// Stand-in for the Eclipse/CDT host API: the default preferences, kept in memory as the initializers set them.
package org.eclipse.core.runtime.preferences;

public final class DefaultScope implements IScopeContext {
	public static final IScopeContext INSTANCE = new DefaultScope();

	public IEclipsePreferences getNode(String qualifier) {
		return PreferenceNode.forFile(null, "default/" + qualifier);
	}
}
