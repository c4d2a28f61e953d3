// Stand-in for the Eclipse/CDT host API: a preference store over preference scopes: values are read from the search contexts in
// order (by default its own scope), then from the default scope; writes go to its own scope.
package org.eclipse.ui.preferences;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.preference.PreferenceStore;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Reads a key from the search contexts in order, then from the default scope, and writes or
 * removes values only in its own scope's node, marking the store dirty until save flushes that
 * node.
 */
public class ScopedPreferenceStore extends PreferenceStore {
	private final IScopeContext scope;
	private final String qualifier;
	private IScopeContext[] searchContexts;
	private boolean dirty;

	public ScopedPreferenceStore(IScopeContext context, String qualifier) {
		this.scope = context;
		this.qualifier = qualifier;
		this.searchContexts = new IScopeContext[] { context };
	}

	public void setSearchContexts(IScopeContext[] scopes) {
		searchContexts = scopes;
	}

	private IEclipsePreferences node() {
		return scope.getNode(qualifier);
	}

	private IEclipsePreferences defaults() {
		return DefaultScope.INSTANCE.getNode(qualifier);
	}

	private String lookup(String name) {
		for (IScopeContext c : searchContexts) {
			String v = c.getNode(qualifier).get(name, null);
			if (v != null)
				return v;
		}
		return null;
	}

	@Override
	public boolean contains(String name) {
		return lookup(name) != null || defaults().get(name, null) != null;
	}

	@Override
	public String getString(String name) {
		String v = lookup(name);
		return v != null ? v : getDefaultString(name);
	}

	@Override
	public boolean getBoolean(String name) {
		return Boolean.parseBoolean(getString(name));
	}

	@Override
	public int getInt(String name) {
		try {
			return Integer.parseInt(getString(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public String getDefaultString(String name) {
		return defaults().get(name, "");
	}

	@Override
	public boolean getDefaultBoolean(String name) {
		return Boolean.parseBoolean(getDefaultString(name));
	}

	@Override
	public int getDefaultInt(String name) {
		try {
			return Integer.parseInt(getDefaultString(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void setDefault(String name, String value) {
		defaults().put(name, value);
	}

	@Override
	public void setDefault(String name, boolean value) {
		setDefault(name, Boolean.toString(value));
	}

	@Override
	public void setDefault(String name, int value) {
		setDefault(name, Integer.toString(value));
	}

	@Override
	public boolean isDefault(String name) {
		return node().get(name, null) == null;
	}

	@Override
	public void setToDefault(String name) {
		String old = getString(name);
		node().remove(name);
		dirty = true;
		firePropertyChangeEvent(name, old, getString(name));
	}

	@Override
	public void setValue(String name, String value) {
		String old = getString(name);
		// A value equal to the default is not stored, as in Eclipse.
		if (value.equals(getDefaultString(name)))
			node().remove(name);
		else
			node().put(name, value);
		dirty = true;
		if (!old.equals(value))
			firePropertyChangeEvent(name, old, value);
	}

	@Override
	public void setValue(String name, boolean value) {
		setValue(name, Boolean.toString(value));
	}

	@Override
	public void setValue(String name, int value) {
		setValue(name, Integer.toString(value));
	}

	@Override
	public boolean needsSaving() {
		return dirty;
	}

	@Override
	public void save() {
		try {
			node().flush();
			dirty = false;
		} catch (BackingStoreException e) {
			// Eclipse's ScopedPreferenceStore reports a failed flush as an IOException; this stub
			// throws IllegalStateException and leaves the store dirty.
			throw new IllegalStateException(e);
		}
	}
}
