// Stand-in for the Eclipse/CDT host API: CDT's managed build model. The project types, configurations, tool-chains, tools,
// options, their super-classes and default values are read from this plug-in's plugin.xml buildDefinitions; a project's
// configurations and option values are kept in <project>/.settings/org.eclipse.cdt.managedbuilder.core.prefs. A project's
// build information is read once, changed in memory and written when it is saved.
package org.eclipse.cdt.managedbuilder.core;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the build definitions from plugin.xml into one map keyed by id, through which superClass
 * ids are followed, and keeps each project's configuration list and option values as flat string
 * properties under config id/holder id/option id, cached per project until saved.
 */
public class ManagedBuildManager {
	private static final String CONFIGURATIONS = "configurations";
	private static Map<String, Element> definitions;
	private static final Map<IProject, BuildInfo> infos = new HashMap<IProject, BuildInfo>();

	public static synchronized IManagedBuildInfo getBuildInfo(IResource resource) {
		return infos.computeIfAbsent(resource.getProject(), BuildInfo::new);
	}

	public static synchronized boolean saveBuildInfo(IProject project, boolean force) {
		BuildInfo info = infos.get(project);
		if (info != null)
			info.save();
		return info != null;
	}

	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription cfgDes) {
		// Only descriptions made by this stub work here, and any other gives a ClassCastException,
		// whereas CDT's manager looks the configuration up.
		return (Configuration) cfgDes;
	}

	/**
	 * The value is stored as a string, and the option that was passed in is returned; CDT's
	 * manager can return a new option made for the holder, and it has overloads for boolean and
	 * list values.
	 */
	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String value) {
		((Configuration) config).info.values.setProperty(key(config, holder, option), value);
		return option;
	}

	public static IOption setOption(IResourceInfo resConfig, IHoldsOptions holder, IOption option, String value) {
		return setOption(resConfig.getParent(), holder, option, value);
	}

	/**
	 * As CDT's project description manager: a working copy read from the project when write is
	 * true, else the settings in use.
	 */
	public static synchronized ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return write ? new BuildInfo(project) : (BuildInfo) getBuildInfo(project);
	}

	/**
	 * As CDT's project description manager: writes a working copy, which becomes the settings in use.
	 */
	public static synchronized void setProjectDescription(IProject project, ICProjectDescription description) {
		((BuildInfo) description).save();
		infos.put(project, (BuildInfo) description);
	}

	/**
	 * As CDT's new project wizard: gives the project the configurations of the first project type.
	 */
	public static synchronized void createManagedProject(IProject project) {
		List<String> ids = new ArrayList<String>();
		for (Element type : definitions().values()) {
			if (type.getTagName().equals("projectType")) {
				for (Element c : children(type, "configuration"))
					ids.add(c.getAttribute("id"));
				break;
			}
		}
		BuildInfo info = new BuildInfo(project);
		info.values.clear();
		info.values.setProperty(CONFIGURATIONS, String.join(",", ids));
		info.save();
		infos.remove(project);
	}

	private static String key(IConfiguration config, IHoldsOptions holder, IOption option) {
		return config.getId() + "/" + ((IBuildObject) holder).getId() + "/" + option.getId();
	}

	private static synchronized Map<String, Element> definitions() {
		if (definitions == null) {
			definitions = new LinkedHashMap<String, Element>();
			try (InputStream in = ManagedBuildManager.class.getResourceAsStream("/plugin.xml")) {
				NodeList extensions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("extension");
				for (int i = 0; i < extensions.getLength(); i++) {
					Element extension = (Element) extensions.item(i);
					if (!extension.getAttribute("point").equals("org.eclipse.cdt.managedbuilder.core.buildDefinitions"))
						continue;
					NodeList all = extension.getElementsByTagName("*");
					for (int j = 0; j < all.getLength(); j++) {
						Element e = (Element) all.item(j);
						if (!e.getAttribute("id").isEmpty())
							definitions.put(e.getAttribute("id"), e);
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read the buildDefinitions of plugin.xml", e);
			}
		}
		return definitions;
	}

	private static Element superClass(Element definition) {
		return definitions().get(definition.getAttribute("superClass"));
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(name))
				result.add((Element) n);
		return result;
	}

	private static IEclipsePreferences node(IProject project) {
		return new ProjectScope(project).getNode("org.eclipse.cdt.managedbuilder.core");
	}

	private static class BuildInfo implements IManagedBuildInfo, ICProjectDescription {
		private final IProject owner;
		private final Properties values = new Properties();
		private final List<Configuration> configurations = new ArrayList<Configuration>();
		private final IManagedProject managedProject = new IManagedProject() {
			public IConfiguration[] getConfigurations() {
				return configurations.toArray(new IConfiguration[0]);
			}

			public IResource getOwner() {
				return owner;
			}
		};

		BuildInfo(IProject owner) {
			this.owner = owner;
			IEclipsePreferences node = node(owner);
			try {
				for (String k : node.keys())
					values.setProperty(k, node.get(k, ""));
			} catch (BackingStoreException e) {
				throw new IllegalStateException(e);
			}
			for (String id : values.getProperty(CONFIGURATIONS, "").split(","))
				if (definitions().containsKey(id))
					configurations.add(new Configuration(definitions().get(id), this));
		}

		public IManagedProject getManagedProject() {
			return managedProject;
		}

		public ICConfigurationDescription[] getConfigurations() {
			return configurations.toArray(new ICConfigurationDescription[0]);
		}

		void save() {
			IEclipsePreferences node = node(owner);
			try {
				for (String k : node.keys())
					node.remove(k);
				for (String k : values.stringPropertyNames())
					node.put(k, values.getProperty(k));
				node.flush();
			} catch (BackingStoreException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static class Configuration implements IConfiguration, ICConfigurationDescription {
		private final Element definition;
		private final BuildInfo info;
		private final ToolChain toolChain;
		private final IFolderInfo root = new IFolderInfo() {
			public IPath getPath() {
				return Path.EMPTY;
			}

			public IConfiguration getParent() {
				return Configuration.this;
			}

			public IToolChain getToolChain() {
				return toolChain;
			}
		};

		Configuration(Element definition, BuildInfo info) {
			this.definition = definition;
			this.info = info;
			this.toolChain = new ToolChain(children(definition, "toolChain").get(0), this);
		}

		public String getId() {
			return definition.getAttribute("id");
		}

		/**
		 * Only the configuration's root folder is listed, with an empty path, so the per-file
		 * resource configurations that CDT can hold never appear.
		 */
		public IResourceInfo[] getResourceInfos() {
			return new IResourceInfo[] { root };
		}

		public IToolChain getToolChain() {
			return toolChain;
		}

		public IManagedProject getManagedProject() {
			return info.managedProject;
		}
	}

	/**
	 * A tool-chain has the tools of its definition and of its super-classes.
	 */
	private static class ToolChain implements IToolChain {
		private final Element definition;
		private final Configuration parent;
		private final List<ITool> tools = new ArrayList<ITool>();

		ToolChain(Element definition, Configuration parent) {
			this.definition = definition;
			this.parent = parent;
			for (Element d = definition; d != null; d = superClass(d))
				for (Element t : children(d, "tool"))
					tools.add(new Tool(t, this));
		}

		public String getId() {
			return definition.getAttribute("id");
		}

		public ITool[] getTools() {
			return tools.toArray(new ITool[0]);
		}

		public IConfiguration getParent() {
			return parent;
		}

		public IConfigurationEnvironmentVariableSupplier getEnvironmentVariableSupplier() {
			for (Element d = definition; d != null; d = superClass(d)) {
				String supplier = d.getAttribute("configurationEnvironmentSupplier");
				if (!supplier.isEmpty()) {
					try {
						return (IConfigurationEnvironmentVariableSupplier) Class.forName(supplier).getDeclaredConstructor().newInstance();
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			return null;
		}
	}

	/**
	 * A tool of a configuration's tool-chain, or (with no parent) a tool definition; it has the
	 * options of its definition and of its super-classes.
	 */
	private static class Tool implements ITool {
		private final Element definition;
		private final ToolChain parent;

		Tool(Element definition, ToolChain parent) {
			this.definition = definition;
			this.parent = parent;
		}

		public String getId() {
			return definition.getAttribute("id");
		}

		public ITool getSuperClass() {
			Element s = superClass(definition);
			return s == null ? null : new Tool(s, null);
		}

		public IBuildObject getParent() {
			return parent;
		}

		public IOption[] getOptions() {
			List<IOption> options = new ArrayList<IOption>();
			for (Element d = definition; d != null; d = superClass(d))
				for (Element o : children(d, "option"))
					options.add(new Option(o, this));
			return options.toArray(new IOption[0]);
		}
	}

	/**
	 * An option of a tool: the value set in the configuration, else the default of its definition
	 * or of its super-classes (a defaultValue or the enumerated value marked isDefault).
	 */
	private static class Option implements IOption {
		private final Element definition;
		private final Tool holder;

		Option(Element definition, Tool holder) {
			this.definition = definition;
			this.holder = holder;
		}

		public String getId() {
			return definition.getAttribute("id");
		}

		public IOption getSuperClass() {
			Element s = superClass(definition);
			return s == null ? null : new Option(s, null);
		}

		/**
		 * Values come back as strings or null; CDT's options give a Boolean for boolean options
		 * and a list for list options.
		 */
		public Object getValue() {
			if (holder != null && holder.parent != null) {
				Configuration config = holder.parent.parent;
				String value = config.info.values.getProperty(key(config, holder, this));
				if (value != null)
					return value;
			}
			for (Element d = definition; d != null; d = superClass(d)) {
				if (!d.getAttribute("defaultValue").isEmpty())
					return d.getAttribute("defaultValue");
				for (Element v : children(d, "enumeratedOptionValue"))
					if (v.getAttribute("isDefault").equals("true"))
						return v.getAttribute("id");
			}
			return null;
		}
	}
}
