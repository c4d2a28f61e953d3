package com.daltadex.base.example;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.config.PreferencesProxy;
import com.daltadex.base.info.toolchain.Toolchain;
import com.daltadex.base.info.toolchain.ToolchainFactory;
import com.daltadex.base.tool.DetectedToolchain;
import com.daltadex.base.tool.tools.Tool;
import com.daltadex.base.tool.tools.ToolID;

/**
 * Plays the Eclipse host for the plug-in: starts an empty OSGi framework, starts the plug-in
 * through the activator its manifest names, runs the job asked for as Eclipse would, and stops
 * the plug-in.
 */
public class Example {

	private static Framework framework;
	private static Plugin plugin;

	public static void main(String[] args) throws Exception {
		// Both properties get defaults only when they were not given with -D, so a command line
		// can point elsewhere.
		setDefaultProperty("bsn.sdk.root", new File("stubs/sdk").getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		setDefaultProperty("osgi.instance.area", new File("workspace").getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		// With no arguments the job is "", which only shows that the plug-in started.
		String job = args.length > 0 ? args[0] : ""; //$NON-NLS-1$
		startPlugin();
		try {
			switch (job) {
			case "": //$NON-NLS-1$
				System.out.println("Plug-in " + BASEPlugin.getPluginID() + " started; session data manager: " //$NON-NLS-1$ //$NON-NLS-2$
						+ BASEPlugin.getSessionDataManager());
				break;
			case "debug": DebugJobs.launch(args[1], "debug", 3000); break; //$NON-NLS-1$ //$NON-NLS-2$
			case "run": DebugJobs.launch(args[1], "run", 3000); break; //$NON-NLS-1$ //$NON-NLS-2$
			case "registers": RegisterJobs.registers(args[1]); break; //$NON-NLS-1$
			case "views": ViewJobs.views(args[1]); break; //$NON-NLS-1$
			case "reset": HardwareJobs.reset(); break; //$NON-NLS-1$
			case "launch-config": LaunchJobs.launchConfig(args[1], args[2], settings(args)); break; //$NON-NLS-1$
			case "preferences": //$NON-NLS-1$
				preferences(settings(args));
				break;
			case "new-project": ProjectJobs.newProject(args); break; //$NON-NLS-1$
			case "add-nature": ProjectJobs.addNature(args); break; //$NON-NLS-1$
			case "properties": ProjectJobs.properties(args); break; //$NON-NLS-1$
			case "build-env": ProjectJobs.buildEnv(args); break; //$NON-NLS-1$
			default:
				System.out.println("Unknown job: " + job); //$NON-NLS-1$
			}
		} finally {
			// The plug-in and framework are stopped even when a job throws.
			stopPlugin();
		}
		// Ends the JVM even if threads started by the plug-in or SWT are still alive. This is
		// reached only when no exception escaped.
		System.exit(0);
	}

	/**
	 * Window > Preferences: the pages plugin.xml registers, after the preference initializers;
	 * the values given as LABEL=VALUE are entered on the pages, then OK is pressed.
	 */
	public static void preferences(Map<String, String> settings) throws Exception {
		// Initializers run first so the pages read their defaults when they load.
		initializePreferences();
		PreferenceManager manager = new PreferenceManager();
		Map<String, PreferenceNode> nodes = new HashMap<String, PreferenceNode>();
		List<Element> pages = extensions("org.eclipse.ui.preferencePages", "page"); //$NON-NLS-1$ //$NON-NLS-2$
		// Pages are added in plugin.xml order. A page with a "category" must come after the page
		// it names, or addPage finds no parent node.
		for (Element e : pages) {
			IPreferencePage page = (IPreferencePage) create(e);
			if (page instanceof IWorkbenchPreferencePage)
				((IWorkbenchPreferencePage) page).init(PlatformUI.getWorkbench());
			addPage(manager, nodes, e, page);
		}
		PreferenceDialog dialog = new PreferenceDialog(new Shell(Display.getDefault()), manager);
		// Non-blocking, so open() returns and the loop below can drive the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		for (Element e : pages) {
			PreferenceNode node = nodes.get(e.getAttribute("id")); //$NON-NLS-1$
			// Selecting the node makes the dialog show the page. Its control is read only after
			// that.
			dialog.getTreeViewer().setSelection(new StructuredSelection(node), true);
			enter((Composite) node.getPage().getControl(), settings);
			System.out.println("Page " + e.getAttribute("name") + ":" + texts(node.getPage().getControl())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Stops at the first invalid page, and nothing is applied.
			if (!node.getPage().isValid()) {
				// The dialog keeps an invalid page open; the person can only cancel.
				System.out.println("Invalid: " + node.getPage().getErrorMessage()); //$NON-NLS-1$
				close(dialog.getShell(), "Cancel"); //$NON-NLS-1$
				return;
			}
		}
		close(dialog.getShell(), "Apply and Close"); //$NON-NLS-1$
		// The detection the build environment and the launches use: the tools' files, no versions.
		for (Toolchain t : ToolchainFactory.createAll()) {
			DetectedToolchain detected = PreferencesProxy.getToolchainInfo(t);
			System.out.println(t.getReadableName() + (PreferencesProxy.usesInternalToolchain(t) ? " (internal)" : " (external)") + ":"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			for (ToolID id : t.getMandatoryTools()) {
				File file = detected.getTool(id).getFile();
				// Prints "missing" when no file was detected, and appends "(missing)" when the
				// file is not executable.
				System.out.println("  " + Tool.getToolName(id) + ": " + (file == null ? "missing" : file + (file.canExecute() ? "" : " (missing)"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
		}
		System.out.println("Default target: CPU " + PreferencesProxy.getPreference("cpu") + ", endianness " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ PreferencesProxy.getPreference("endianness") + ", toolchain " + PreferencesProxy.getDefaultToolchainTarget().getReadableName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Adds the page of the plugin.xml element under the page its "category" names, or at the root,
	 * as the workbench's preference and property dialogs do.
	 */
	static void addPage(PreferenceManager manager, Map<String, PreferenceNode> nodes, Element e, IPreferencePage page) {
		page.setTitle(e.getAttribute("name")); //$NON-NLS-1$
		PreferenceNode node = new PreferenceNode(e.getAttribute("id"), page); //$NON-NLS-1$
		nodes.put(e.getAttribute("id"), node); //$NON-NLS-1$
		if (e.getAttribute("category").isEmpty()) //$NON-NLS-1$
			manager.addToRoot(node);
		else
			nodes.get(e.getAttribute("category")).add(node); //$NON-NLS-1$
	}

	/**
	 * Runs the preference initializers plugin.xml registers, as the host does on first access.
	 */
	public static void initializePreferences() throws Exception {
		for (Element e : extensions("org.eclipse.core.runtime.preferences", "initializer")) //$NON-NLS-1$ //$NON-NLS-2$
			((AbstractPreferenceInitializer) create(e)).initializeDefaultPreferences();
	}

	/**
	 * @return the elements of that name in plugin.xml's extensions to the extension point.
	 */
	public static List<Element> extensions(String point, String name) throws Exception {
		List<Element> result = new ArrayList<Element>();
		try (InputStream in = Example.class.getResourceAsStream("/plugin.xml")) { //$NON-NLS-1$
			NodeList extensions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("extension"); //$NON-NLS-1$
			for (int i = 0; i < extensions.getLength(); i++) {
				Element ext = (Element) extensions.item(i);
				if (!ext.getAttribute("point").equals(point)) //$NON-NLS-1$
					continue;
				// Matches elements of that name at any depth under the extension, in document
				// order.
				NodeList elements = ext.getElementsByTagName(name);
				for (int j = 0; j < elements.getLength(); j++)
					result.add((Element) elements.item(j));
			}
		}
		return result;
	}

	/**
	 * @return a new instance of the class the element's "class" attribute names.
	 */
	public static Object create(Element e) throws Exception {
		return Class.forName(e.getAttribute("class")).getDeclaredConstructor().newInstance(); //$NON-NLS-1$
	}

	/**
	 * @return the LABEL=VALUE arguments after the job's own.
	 */
	static Map<String, String> settings(String[] args) {
		Map<String, String> settings = new HashMap<String, String>();
		for (String a : args) {
			int eq = a.indexOf('=');
			// The key is the text before the first '=' and the value is everything after it, so
			// "a=b=c" gives "a" → "b=c". An argument starting with '=' is skipped, and a later
			// repeat of a key overwrites the earlier one.
			if (eq > 0)
				settings.put(a.substring(0, eq), a.substring(eq + 1));
		}
		return settings;
	}

	/**
	 * Enters the values as a person would: in the control that follows the label of that text (a
	 * combo, a text field or a check box named by its own text).
	 */
	public static void enter(Composite root, Map<String, String> settings) {
		List<Control> controls = new ArrayList<Control>();
		flatten(root, controls);
		for (int i = 0; i < controls.size(); i++) {
			Control c = controls.get(i);
			// Only labels and buttons supply keys. A check box is both the key and the control it
			// sets.
			String text = c instanceof Label ? ((Label) c).getText() : c instanceof Button ? ((Button) c).getText() : null;
			if (text == null || !settings.containsKey(text))
				continue;
			String value = settings.get(text);
			Control target = c;
			// For a label, the target is the next control that is not a label. A button keeps
			// itself as the target.
			for (int j = i + 1; target instanceof Label && j < controls.size(); j++)
				target = controls.get(j);
			if (target instanceof Combo) {
				((Combo) target).select(((Combo) target).indexOf(value));
				target.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			} else if (target instanceof Text) {
				type((Text) target, value);
			} else if (target instanceof Button) {
				((Button) target).setSelection(Boolean.parseBoolean(value));
				target.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			}
		}
	}

	/**
	 * Types the value into the field as a person does: the field gains the focus, each key (a
	 * Backspace for an empty value) between its KeyDown and KeyUp leaves the text typed so far,
	 * the first replacing the old text in one change as typing over the selected text does, and
	 * the field loses the focus.
	 */
	private static void type(Text field, String value) {
		field.notifyListeners(SWT.FocusIn, new org.eclipse.swt.widgets.Event());
		// A value "ab" sends keys 'a' and 'b' with the text "a", then "ab". An empty value sends
		// one '\b' with the text "" (substring(0, 0)).
		String keys = value.isEmpty() ? "\b" : value; //$NON-NLS-1$
		for (int i = 0; i < keys.length(); i++) {
			org.eclipse.swt.widgets.Event key = new org.eclipse.swt.widgets.Event();
			key.character = keys.charAt(i);
			field.notifyListeners(SWT.KeyDown, key);
			field.setText(value.substring(0, Math.min(i + 1, value.length())));
			field.notifyListeners(SWT.KeyUp, key);
		}
		field.notifyListeners(SWT.FocusOut, new org.eclipse.swt.widgets.Event());
	}

	/**
	 * Presses the button of that text in the window and waits until the window is closed.
	 */
	public static void close(Shell shell, String button) {
		List<Control> controls = new ArrayList<Control>();
		flatten(shell, controls);
		for (Control c : controls) {
			if (c instanceof Button && button.equals(((Button) c).getText())) {
				c.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
				break;
			}
		}
		// Runs the event loop until the shell is disposed. If no button had that text, this waits
		// until the shell is closed some other way.
		while (!shell.isDisposed())
			if (!shell.getDisplay().readAndDispatch())
				shell.getDisplay().sleep();
	}

	/**
	 * @return the texts the labels, check boxes, combos and text fields show, in order.
	 */
	public static String texts(Control root) {
		List<Control> controls = new ArrayList<Control>();
		flatten(root, controls);
		StringBuilder b = new StringBuilder();
		for (Control c : controls) {
			String t = c instanceof Label ? ((Label) c).getText() : c instanceof Combo ? ((Combo) c).getText()
					: c instanceof Text ? ((Text) c).getText()
							: c instanceof Button && (c.getStyle() & SWT.CHECK) != 0 ? ((Button) c).getText() + " " + ((Button) c).getSelection() : null; //$NON-NLS-1$
			if (t != null && !t.isEmpty())
				b.append("\n  ").append(t.replace("\n", "\n  ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return b.toString();
	}

	/**
	 * Adds the control and all controls inside it, in order.
	 */
	static void flatten(Control c, List<Control> out) {
		// Depth-first, with each parent before its children, so "the control after a label"
		// follows the widget tree order.
		out.add(c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				flatten(child, out);
	}

	private static void setDefaultProperty(String key, String value) {
		if (System.getProperty(key) == null)
			System.setProperty(key, value);
	}

	/**
	 * Starts an empty OSGi framework and the activator named in the plug-in's manifest with the
	 * framework's context, as Eclipse does.
	 */
	public static Plugin startPlugin() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		// A fresh temporary storage area is used on each run, cleaned on first initialisation, so
		// no bundle state carries over.
		config.put("org.osgi.framework.storage", Files.createTempDirectory("osgi").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		config.put("org.osgi.framework.storage.clean", "onFirstInit"); //$NON-NLS-1$ //$NON-NLS-2$
		// The first FrameworkFactory that ServiceLoader finds on the class path is used.
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		// The activator is created directly from the class path and started with the system
		// bundle's context, not installed as a bundle.
		plugin = (Plugin) Class.forName(activatorName()).getDeclaredConstructor().newInstance();
		plugin.start(context);
		return plugin;
	}

	public static void stopPlugin() throws Exception {
		// The plug-in is stopped while the framework is still running, then the framework is
		// stopped.
		plugin.stop(framework.getBundleContext());
		framework.stop();
		// Waits at most 10 seconds for the framework to stop.
		framework.waitForStop(10000);
	}

	/**
	 * @return the Bundle-Activator of the manifest whose symbolic name is the plug-in's.
	 */
	private static String activatorName() throws IOException {
		Enumeration<URL> urls = Example.class.getClassLoader().getResources("META-INF/MANIFEST.MF"); //$NON-NLS-1$
		while (urls.hasMoreElements()) {
			try (InputStream in = urls.nextElement().openStream()) {
				Manifest m = new Manifest(in);
				String name = m.getMainAttributes().getValue("Bundle-SymbolicName"); //$NON-NLS-1$
				// The trailing ';' requires directives after the symbolic name. A manifest with
				// the bare name does not match.
				if (name != null && name.startsWith("com.daltadex.base.core;")) //$NON-NLS-1$
					return m.getMainAttributes().getValue("Bundle-Activator"); //$NON-NLS-1$
			}
		}
		throw new IllegalStateException("The plug-in's manifest is not on the class path"); //$NON-NLS-1$
	}
}
