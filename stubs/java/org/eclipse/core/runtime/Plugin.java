// Stand-in for the Eclipse/CDT host API: a plug-in's activator base; its log prints to standard error.
package org.eclipse.core.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public abstract class Plugin {
	private BundleContext context;

	public void start(BundleContext context) throws Exception {
		this.context = context;
	}

	public void stop(BundleContext context) throws Exception {
		this.context = null;
	}

	public final Bundle getBundle() {
		return context == null ? null : context.getBundle();
	}

	public final ILog getLog() {
		return status -> System.err.println(status);
	}

	/**
	 * The plug-in's symbolic name, read from the META-INF/MANIFEST.MF that names this activator, as
	 * the host reads it (the example starts the plug-in with the framework's own context).
	 */
	public String getSymbolicName() {
		try {
			Enumeration<URL> urls = getClass().getClassLoader().getResources("META-INF/MANIFEST.MF");
			while (urls.hasMoreElements()) {
				try (InputStream in = urls.nextElement().openStream()) {
					Manifest m = new Manifest(in);
					if (getClass().getName().equals(m.getMainAttributes().getValue("Bundle-Activator")))
						return m.getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0].trim();
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No manifest names " + getClass().getName());
	}

	/**
	 * True when the system property "&lt;bundle name&gt;/debug" is "true", as Eclipse's .options
	 * debug switch.
	 */
	public boolean isDebugging() {
		return Boolean.getBoolean(getSymbolicName() + "/debug");
	}
}
