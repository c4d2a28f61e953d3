// Stand-in for the Eclipse/CDT host API: the base of the initializers that set default preferences; the host runs them.
package org.eclipse.core.runtime.preferences;

public abstract class AbstractPreferenceInitializer {
	public abstract void initializeDefaultPreferences();
}
