package com.daltadex.base.example;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.cdt.core.settings.model.CExternalSetting;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.extension.CExternalSettingProvider;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.ui.wizards.CDTCommonProjectWizard;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.daltadex.base.config.ProjectPropertiesProxy;
import com.daltadex.base.config.ToolConfigHelper;
import com.daltadex.base.config.system.CPUConfig;

/**
 * The project jobs, run as Eclipse with CDT runs them: the new project wizard with the plug-in's
 * page, the project's context-menu action, the project's property dialog and the environment a
 * build of the project gets.
 */
public class ProjectJobs {

	/** The title of the question TargetPropertyPage asks when the tool options differ. */
	public static final String PROMOTE = "Promote changes to tools?"; //$NON-NLS-1$

	/** The names of IBuildEnvironmentVariable's ENVVAR_* operations. */
	private static final String[] OPERATIONS = { "", "replace", "remove", "prepend", "append" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/**
	 * File > New > C Project NAME: the LABEL=VALUE arguments are entered on the wizard's pages,
	 * then Finish is pressed.
	 *
	 * @return the project created, or null
	 */
	public static IProject newProject(String[] args) throws Exception {
		Example.initializePreferences();
		Map<String, String> settings = Example.settings(args);
		// Put after the LABEL=VALUE arguments are read, so the NAME argument wins over a "Project
		// name:" argument.
		settings.put("Project name:", args[1]); //$NON-NLS-1$
		Shell shell = new Shell(Display.getDefault());
		CDTCommonProjectWizard wizard = new CDTCommonProjectWizard();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// Not blocking, so open() returns and this thread can drive the pages; the dialog's events
		// are run by whoever later runs the display loop.
		dialog.setBlockOnOpen(false);
		dialog.open();
		for (IWizardPage page : wizard.getPages()) {
			// showPage creates the page's control when it has none yet, so getControl() below is
			// not null.
			dialog.showPage(page);
			Example.enter((Composite) page.getControl(), settings);
			System.out.println("Page " + page.getTitle() + ":" + Example.texts(page.getControl())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!wizard.canFinish()) {
			// Only the first page's message is printed.
			System.out.println("Finish is disabled: " + wizard.getPages()[0].getErrorMessage()); //$NON-NLS-1$
			Example.close(dialog.getShell(), "Cancel"); //$NON-NLS-1$
			return null;
		}
		Example.close(dialog.getShell(), "&Finish"); //$NON-NLS-1$
		// The wizard keeps the project it made after its dialog is closed.
		print(wizard.getLastProject());
		return wizard.getLastProject();
	}

	/**
	 * The project context-menu actions of plugin.xml on the projects selected (PROJECT...).
	 */
	public static void addNature(String[] args) throws Exception {
		List<IProject> projects = new ArrayList<IProject>();
		for (int i = 1; i < args.length; i++)
			projects.add(ResourcesPlugin.getWorkspace().getRoot().getProject(args[i]));
		for (Element e : Example.extensions("org.eclipse.ui.popupMenus", "action")) { //$NON-NLS-1$ //$NON-NLS-2$
			// Only object contributions for IProject; objectClass sits on the action's parent
			// element.
			if (!((Element) e.getParentNode()).getAttribute("objectClass").equals(IProject.class.getName())) //$NON-NLS-1$
				continue;
			IObjectActionDelegate delegate = (IObjectActionDelegate) Example.create(e);
			// A plain Action stands for the menu item; the delegate sets its enablement in
			// selectionChanged, as the workbench does before the menu shows.
			IAction action = new Action(e.getAttribute("label")) { //$NON-NLS-1$
			};
			delegate.selectionChanged(action, new StructuredSelection(projects));
			System.out.println(action.getText() + " on " + projects + ": " + (action.isEnabled() ? "enabled, run" : "disabled")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// A disabled item cannot be clicked, so it is not run.
			if (action.isEnabled())
				delegate.run(action);
		}
		for (IProject project : projects)
			System.out.println(project.getName() + ": natures " + natures(project)); //$NON-NLS-1$
	}

	/**
	 * Project > Properties of PROJECT: the plugin.xml property pages for the project; the LABEL=VALUE
	 * arguments are entered on them, then Apply and Close is pressed. The question whether the
	 * tool options are to follow is answered with the button PROMOTE=BUTTON names (OK by default).
	 */
	public static void properties(String[] args) throws Exception {
		Example.initializePreferences();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(args[1]);
		Map<String, String> settings = Example.settings(args);
		PreferenceManager manager = new PreferenceManager();
		Map<String, PreferenceNode> nodes = new LinkedHashMap<String, PreferenceNode>();
		for (Element e : Example.extensions("org.eclipse.ui.propertyPages", "page")) { //$NON-NLS-1$ //$NON-NLS-2$
			NodeList filters = e.getElementsByTagName("filter"); //$NON-NLS-1$
			// Only the first filter is checked, against the nature ids; a page with no filter is
			// always taken.
			if (filters.getLength() > 0 && !natures(project).contains(((Element) filters.item(0)).getAttribute("value"))) //$NON-NLS-1$
				continue;
			IWorkbenchPropertyPage page = (IWorkbenchPropertyPage) Example.create(e);
			// Set before the page is added, so the page knows its project before its control is
			// made.
			page.setElement(project);
			Example.addPage(manager, nodes, e, page);
		}
		if (nodes.isEmpty()) {
			System.out.println("No property pages of the plug-in for " + project.getName() + ", natures " + natures(project)); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		PreferenceDialog dialog = new PreferenceDialog(new Shell(Display.getDefault()), manager);
		dialog.setBlockOnOpen(false);
		dialog.open();
		for (PreferenceNode node : nodes.values()) {
			// Selecting the node makes the dialog show the page, which creates its control before
			// the fields are entered.
			dialog.getTreeViewer().setSelection(new StructuredSelection(node), true);
			Example.enter((Composite) node.getPage().getControl(), settings);
			String error = node.getPage().getErrorMessage();
			System.out.println("Page " + node.getLabelText() + ":" + Example.texts(node.getPage().getControl()) //$NON-NLS-1$ //$NON-NLS-2$
					+ (error != null ? "\n  (" + error + ")" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// Armed before Apply and Close is pressed, because the question opens during that press;
		// without the PROMOTE argument OK is pressed.
		answer(dialog.getShell(), PROMOTE, settings.getOrDefault(PROMOTE, "OK")); //$NON-NLS-1$
		Example.close(dialog.getShell(), "Apply and Close"); //$NON-NLS-1$
		print(project);
	}

	/**
	 * What a build of PROJECT asks the environment suppliers of its configurations' tool-chains,
	 * the PATH the build then has, and the external settings providers' settings.
	 */
	public static void buildEnv(String[] args) throws Exception {
		Example.initializePreferences();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(args[1]);
		// The toolchain's program name, e.g. prefix "ba-" gives "ba-gcc", looked up on the build
		// PATH below.
		String gcc = new ProjectPropertiesProxy(project).getToolchainTarget().getPrefix() + "gcc"; //$NON-NLS-1$
		IConfiguration[] configs = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
		if (configs.length == 0)
			System.out.println(project.getName() + " has no build configurations (not a managed build project)"); //$NON-NLS-1$
		for (IConfiguration config : configs) {
			IConfigurationEnvironmentVariableSupplier supplier = config.getToolChain().getEnvironmentVariableSupplier();
			System.out.println(config.getId() + ": environment from " + supplier.getClass().getName()); //$NON-NLS-1$
			IBuildEnvironmentVariable[] variables = supplier.getVariables(config, null);
			// A sorted copy of this process's environment; System.getenv() cannot be changed, and
			// the variables are applied to the copy only.
			Map<String, String> env = new TreeMap<String, String>(System.getenv());
			// A null array counts as no variables, and null entries are skipped.
			for (IBuildEnvironmentVariable v : variables != null ? variables : new IBuildEnvironmentVariable[0]) {
				if (v == null)
					continue;
				System.out.println("  " + v.getName() + " " + OPERATIONS[v.getOperation()] //$NON-NLS-1$ //$NON-NLS-2$
						+ (v.getValue() != null ? " " + v.getValue() : "")); //$NON-NLS-1$ //$NON-NLS-2$
				apply(env, v);
			}
			System.out.println("  build PATH: " + env.get("PATH")); //$NON-NLS-1$ //$NON-NLS-2$
			// First directory wins, as a PATH lookup does; nothing is printed when no directory
			// has it.
			for (String dir : env.getOrDefault("PATH", "").split(File.pathSeparator)) { //$NON-NLS-1$ //$NON-NLS-2$
				if (new File(dir, gcc).canExecute()) {
					System.out.println("  " + gcc + " found at " + new File(dir, gcc)); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				}
			}
		}
		for (Element e : Example.extensions("org.eclipse.cdt.core.externalSettingsProvider", "provider")) { //$NON-NLS-1$ //$NON-NLS-2$
			CExternalSettingProvider provider = (CExternalSettingProvider) Example.create(e);
			// false: a read-only description, nothing is written back.
			for (ICConfigurationDescription config : ManagedBuildManager.getProjectDescription(project, false).getConfigurations()) {
				CExternalSetting[] s = provider.getSettings(project, config);
				System.out.println("External settings of " + ManagedBuildManager.getConfigurationForDescription(config).getId() + " from " //$NON-NLS-1$ //$NON-NLS-2$
						+ e.getAttribute("class") + ": " + (s == null ? "none" : s.length)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}

	/**
	 * Applies the variable to the environment as CDT's build does.
	 */
	private static void apply(Map<String, String> env, IBuildEnvironmentVariable v) {
		String old = env.get(v.getName());
		switch (v.getOperation()) {
		case IBuildEnvironmentVariable.ENVVAR_REMOVE:
			env.remove(v.getName());
			break;
		case IBuildEnvironmentVariable.ENVVAR_PREPEND:
			// E.g. old "/usr/bin", value "/opt/x/bin", delimiter ":" gives "/opt/x/bin:/usr/bin";
			// with no old value only the value is put, without delimiter.
			env.put(v.getName(), old == null ? v.getValue() : v.getValue() + v.getDelimiter() + old);
			break;
		case IBuildEnvironmentVariable.ENVVAR_APPEND:
			env.put(v.getName(), old == null ? v.getValue() : old + v.getDelimiter() + v.getValue());
			break;
		// ENVVAR_REPLACE and any other operation replace the value.
		default:
			env.put(v.getName(), v.getValue());
		}
	}

	/**
	 * Answers the question of that title, when one opens while the window is open, with the button.
	 */
	private static void answer(Shell window, String title, String button) {
		Display display = window.getDisplay();
		// Runs on the UI thread every 100 ms while the caller runs the event loop; it answers the
		// first shell of exactly that title once, and stops polling once the window is disposed.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.getText().equals(title)) {
						System.out.println("Asked \"" + title + "\":" + Example.texts(s) + "\n  answered " + button); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						Example.close(s, button);
						return;
					}
				}
				if (!window.isDisposed())
					display.timerExec(100, this);
			}
		});
	}

	/**
	 * Prints the project's natures, target properties and tool options.
	 */
	private static void print(IProject project) {
		System.out.println("Project " + project.getName() + ": natures " + natures(project)); //$NON-NLS-1$ //$NON-NLS-2$
		ProjectPropertiesProxy ppp = new ProjectPropertiesProxy(project);
		CPUConfig cpu = ppp.getSystemConfig().getPrimaryCPU();
		System.out.println("  target: CPU " + cpu.getModel() + ", endianness " + cpu.getEndianness() + ", toolchain " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ppp.getToolchainTarget().getReadableName());
		for (IConfiguration config : ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations()) {
			for (ITool tool : config.getToolChain().getTools()) {
				StringBuilder b = new StringBuilder("  " + config.getId() + " " + tool.getId() + ":"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				for (IOption option : tool.getOptions())
					b.append(' ').append(option.getValue());
				System.out.println(b);
			}
		}
		// Compares the tools' options with the target's system configuration.
		System.out.println("  tool options match the target: " + new ToolConfigHelper(project).verifyToolOptions(ppp.getSystemConfig())); //$NON-NLS-1$
	}

	private static List<String> natures(IProject project) {
		try {
			// getDescription throws for a missing or closed project; that gives an empty list, so
			// callers treat it as a project with no natures.
			return Arrays.asList(project.getDescription().getNatureIds());
		} catch (CoreException e) {
			System.out.println(e.getMessage());
			return new ArrayList<String>();
		}
	}
}
