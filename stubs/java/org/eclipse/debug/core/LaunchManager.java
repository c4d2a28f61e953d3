// Stand-in for the Eclipse/CDT host API: the launch manager: the types are those the plugin.xml files on the class path declare,
// the configurations are the .launch files in <workspace>/.metadata/.plugins/org.eclipse.debug.core/.launches; the launches
// added are told to the launch listeners.
package org.eclipse.debug.core;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class LaunchManager implements ILaunchManager {
	private final CopyOnWriteArrayList<ILaunch> launches = new CopyOnWriteArrayList<ILaunch>();
	private final List<ILaunchListener> listeners = new CopyOnWriteArrayList<ILaunchListener>();

	public void addLaunch(ILaunch launch) {
		if (launches.addIfAbsent(launch))
			for (ILaunchListener l : listeners)
				l.launchAdded(launch);
	}

	public void addLaunchListener(ILaunchListener listener) {
		listeners.add(listener);
	}

	public void removeLaunchListener(ILaunchListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Each call parses every plugin.xml on the class path again and returns a new type object,
	 * rather than looking the type up in Eclipse's extension registry.
	 */
	public ILaunchConfigurationType getLaunchConfigurationType(String id) {
		try {
			Enumeration<URL> urls = getClass().getClassLoader().getResources("plugin.xml");
			while (urls.hasMoreElements()) {
				try (InputStream in = urls.nextElement().openStream()) {
					NodeList types = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
							.getElementsByTagName("launchConfigurationType");
					for (int i = 0; i < types.getLength(); i++) {
						Element type = (Element) types.item(i);
						if (type.getAttribute("id").equals(id))
							return new LaunchConfigurationType(id, type.getAttribute("name"));
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read plugin.xml", e);
		}
		return null;
	}

	/**
	 * Only the .launch files in the workspace metadata folder are read, so a configuration made
	 * with a container is never listed, unlike in Eclipse, which lists shared configurations as
	 * well.
	 */
	public ILaunchConfiguration[] getLaunchConfigurations(ILaunchConfigurationType type) throws CoreException {
		List<ILaunchConfiguration> result = new ArrayList<ILaunchConfiguration>();
		File[] files = launchesFolder().listFiles((dir, name) -> name.endsWith(".launch"));
		for (File f : files == null ? new File[0] : files) {
			LaunchConfiguration config = LaunchConfiguration.read(f);
			if (config.getTypeId().equals(type.getIdentifier()))
				result.add(config);
		}
		return result.toArray(new ILaunchConfiguration[0]);
	}

	static File launchesFolder() {
		return new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(),
				".metadata/.plugins/org.eclipse.debug.core/.launches");
	}

	private static class LaunchConfigurationType implements ILaunchConfigurationType {
		private final String id;
		private final String name;

		LaunchConfigurationType(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getIdentifier() {
			return id;
		}

		public String getName() {
			return name;
		}

		public ILaunchConfigurationWorkingCopy newInstance(IContainer container, String name) {
			File folder = container == null ? launchesFolder() : container.getLocation().toFile();
			return new LaunchConfiguration(new File(folder, name + ".launch"), id);
		}
	}
}
