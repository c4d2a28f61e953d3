// Stand-in for the Eclipse/CDT host API: the platform's install location (system property "osgi.install.area", else the working
// directory).
package org.eclipse.core.runtime;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public final class Platform {

	/** The install location; only its URL is asked. */
	public static class Location {
		private final URL url;

		Location(URL url) {
			this.url = url;
		}

		public URL getURL() {
			return url;
		}
	}

	public static Location getInstallLocation() {
		String area = System.getProperty("osgi.install.area");
		try {
			return new Location(area != null && area.contains(":/") ? new URL(area)
					: new File(area != null ? area : System.getProperty("user.dir")).toURI().toURL());
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}
}
