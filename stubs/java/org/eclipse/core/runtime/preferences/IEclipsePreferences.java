// Stand-in for the Eclipse/CDT host API: a preference node: the key/value pairs of one qualifier in one scope.
package org.eclipse.core.runtime.preferences;

import org.osgi.service.prefs.BackingStoreException;

public interface IEclipsePreferences {
	String get(String key, String def);

	boolean getBoolean(String key, boolean def);

	void put(String key, String value);

	void remove(String key);

	String[] keys() throws BackingStoreException;

	void flush() throws BackingStoreException;
}
