// Stand-in for the Eclipse/CDT host API: a preference node kept in a Java properties file; one shared node per file (or in memory
// only, for the default scope, when the file is null).
package org.eclipse.core.runtime.preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.osgi.service.prefs.BackingStoreException;

public class PreferenceNode implements IEclipsePreferences {
	private static final Map<String, PreferenceNode> NODES = new HashMap<>();
	private final File file;
	private final Properties values = new Properties();

	private PreferenceNode(File file) {
		this.file = file;
		if (file != null && file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * @return the node for the file; the same object for the same file or key.
	 */
	public static synchronized PreferenceNode forFile(File file, String key) {
		return NODES.computeIfAbsent(file != null ? file.getAbsolutePath() : key, k -> new PreferenceNode(file));
	}

	public synchronized String get(String key, String def) {
		return values.getProperty(key, def);
	}

	/**
	 * @return true for "true", false for "false" (in any case), else the default.
	 */
	public synchronized boolean getBoolean(String key, boolean def) {
		String v = values.getProperty(key, "");
		// A stored value other than true or false gives the default here; Eclipse gives false for
		// it.
		return v.equalsIgnoreCase("true") || (!v.equalsIgnoreCase("false") && def);
	}

	public synchronized void put(String key, String value) {
		values.setProperty(key, value);
	}

	public synchronized void remove(String key) {
		values.remove(key);
	}

	public synchronized String[] keys() {
		return values.stringPropertyNames().toArray(new String[0]);
	}

	public synchronized void flush() throws BackingStoreException {
		if (file == null)
			return;
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, null);
		} catch (IOException e) {
			throw new BackingStoreException(e.getMessage());
		}
	}
}
