// Stand-in for the Eclipse/CDT host API: a launch configuration kept in a .launch file (Eclipse's XML form: one typed element an
// attribute); it is its own working copy.
package org.eclipse.debug.core;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Unlike Eclipse, one class is both the configuration and its working copy. getWorkingCopy gives
 * another instance of this class on the same file, and doSave gives a third, read back from that
 * file. A save only writes the file and tells no launch configuration listeners, whereas Eclipse's
 * launch manager reports added and changed configurations to them.
 */
class LaunchConfiguration implements ILaunchConfigurationWorkingCopy {
	private final File file;
	private final String typeId;
	private final Map<String, Object> attributes = new TreeMap<String, Object>();

	LaunchConfiguration(File file, String typeId) {
		this.file = file;
		this.typeId = typeId;
	}

	String getTypeId() {
		return typeId;
	}

	public String getName() {
		return file.getName().substring(0, file.getName().length() - ".launch".length());
	}

	public IPath getLocation() {
		return new Path(file.getAbsolutePath());
	}

	public String getAttribute(String name, String defaultValue) throws CoreException {
		return get(name, defaultValue, String.class);
	}

	public int getAttribute(String name, int defaultValue) throws CoreException {
		return get(name, defaultValue, Integer.class);
	}

	public boolean getAttribute(String name, boolean defaultValue) throws CoreException {
		return get(name, defaultValue, Boolean.class);
	}

	@SuppressWarnings("unchecked")
	public List<String> getAttribute(String name, List<String> defaultValue) throws CoreException {
		return get(name, defaultValue, List.class);
	}

	@SuppressWarnings("unchecked")
	public Map<String, String> getAttribute(String name, Map<String, String> defaultValue) throws CoreException {
		return get(name, defaultValue, Map.class);
	}

	/** An attribute of another type is an error, as in Eclipse. */
	private <T> T get(String name, T defaultValue, Class<T> type) throws CoreException {
		Object value = attributes.get(name);
		if (value == null)
			return defaultValue;
		if (!type.isInstance(value))
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.debug.core",
					"Attribute " + name + " is not of type " + type.getName()));
		return type.cast(value);
	}

	public Map<String, Object> getAttributes() {
		return new TreeMap<String, Object>(attributes);
	}

	public boolean hasAttribute(String name) {
		return attributes.containsKey(name);
	}

	/**
	 * The copy shares the file but has no link back to this object, unlike an Eclipse working
	 * copy, whose getOriginal returns the configuration it came from.
	 */
	public ILaunchConfigurationWorkingCopy getWorkingCopy() {
		LaunchConfiguration copy = new LaunchConfiguration(file, typeId);
		copy.attributes.putAll(attributes);
		return copy;
	}

	public void setAttribute(String name, String value) {
		set(name, value);
	}

	public void setAttribute(String name, int value) {
		set(name, value);
	}

	public void setAttribute(String name, boolean value) {
		set(name, value);
	}

	public void setAttribute(String name, List<String> value) {
		set(name, value == null ? null : new ArrayList<String>(value));
	}

	public void setAttribute(String name, Map<String, String> value) {
		set(name, value == null ? null : new LinkedHashMap<String, String>(value));
	}

	private void set(String name, Object value) {
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}

	@SuppressWarnings("unchecked")
	public ILaunchConfiguration doSave() throws CoreException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("launchConfiguration");
			root.setAttribute("type", typeId);
			doc.appendChild(root);
			for (Map.Entry<String, Object> a : attributes.entrySet()) {
				Object v = a.getValue();
				String kind = v instanceof String ? "string" : v instanceof Integer ? "int" : v instanceof Boolean ? "boolean"
						: v instanceof List ? "list" : "map";
				Element e = doc.createElement(kind + "Attribute");
				e.setAttribute("key", a.getKey());
				if (v instanceof List) {
					for (String s : (List<String>) v)
						((Element) e.appendChild(doc.createElement("listEntry"))).setAttribute("value", s);
				} else if (v instanceof Map) {
					for (Map.Entry<String, String> m : ((Map<String, String>) v).entrySet()) {
						Element entry = (Element) e.appendChild(doc.createElement("mapEntry"));
						entry.setAttribute("key", m.getKey());
						entry.setAttribute("value", m.getValue());
					}
				} else {
					e.setAttribute("value", v.toString());
				}
				root.appendChild(e);
			}
			file.getParentFile().mkdirs();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.debug.core", "Cannot save " + file, e));
		}
		return read(file);
	}

	static LaunchConfiguration read(File file) throws CoreException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			LaunchConfiguration config = new LaunchConfiguration(file, root.getAttribute("type"));
			NodeList list = root.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				if (list.item(i).getNodeType() != Node.ELEMENT_NODE)
					continue;
				Element e = (Element) list.item(i);
				String key = e.getAttribute("key");
				String value = e.getAttribute("value");
				switch (e.getTagName()) {
				case "intAttribute":
					config.set(key, Integer.valueOf(value));
					break;
				case "booleanAttribute":
					config.set(key, Boolean.valueOf(value));
					break;
				case "listAttribute":
					List<String> l = new ArrayList<String>();
					NodeList entries = e.getElementsByTagName("listEntry");
					for (int j = 0; j < entries.getLength(); j++)
						l.add(((Element) entries.item(j)).getAttribute("value"));
					config.set(key, l);
					break;
				case "mapAttribute":
					Map<String, String> m = new LinkedHashMap<String, String>();
					NodeList mapEntries = e.getElementsByTagName("mapEntry");
					for (int j = 0; j < mapEntries.getLength(); j++)
						m.put(((Element) mapEntries.item(j)).getAttribute("key"), ((Element) mapEntries.item(j)).getAttribute("value"));
					config.set(key, m);
					break;
				default:
					config.set(key, value);
				}
			}
			return config;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.debug.core", "Cannot read " + file, e));
		}
	}
}
