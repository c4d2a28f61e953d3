package com.daltadex.base.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationTabGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.daltadex.base.IDHelper;
import com.daltadex.base.info.console.Console;
import com.daltadex.base.info.console.FileConsole;
import com.daltadex.base.info.console.PuTTYConsole;
import com.daltadex.base.launch.LaunchConfigurationProxy;

/**
 * The launch configuration job: Run &gt; Debug Configurations on the BA launch type.
 */
public class LaunchJobs {

	/**
	 * Opens the launch dialog on the configuration of that name (a new one gets the tabs' defaults),
	 * enters PROJECT in the Main tab and the LABEL=VALUE settings ("mode=run" opens the run-mode
	 * tabs), presses Apply and prints what LaunchConfigurationProxy reads from the saved file.
	 * 
	 * @return the saved configuration, or null when a tab refused the input
	 */
	public static ILaunchConfiguration launchConfig(String project, String name, Map<String, String> settings) throws Exception {
		// Copied so that the putIfAbsent below does not change the caller's map.
		settings = new HashMap<String, String>(settings);
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = manager.getLaunchConfigurationType(IDHelper.LaunchConfigurationTypeID);
		ILaunchConfigurationWorkingCopy wc = null;
		// The working copy comes from the saved configuration. When several share the name, the
		// last one wins.
		for (ILaunchConfiguration c : manager.getLaunchConfigurations(type))
			if (c.getName().equals(name))
				wc = c.getWorkingCopy();
		boolean isNew = wc == null;
		if (isNew)
			wc = type.newInstance(null, name);
		String mode = settings.getOrDefault("mode", ILaunchManager.DEBUG_MODE); //$NON-NLS-1$
		LaunchDialog dialog = new LaunchDialog(type, mode, wc, isNew);
		// PROJECT is only a default; an explicit "Project:" setting wins.
		settings.putIfAbsent("Project:", project); //$NON-NLS-1$
		// Radio buttons and group-titled fields are handled first. Only the settings they did not
		// use go to Example.enter.
		Example.enter(dialog.shell, click(dialog.shell, settings));
		for (ILaunchConfigurationTab tab : dialog.tabs)
			System.out.println("Tab " + tab.getName() + ":" + Example.texts(tab.getControl())); //$NON-NLS-1$ //$NON-NLS-2$
		// Apply is pressed directly. Close then disposes the shell so that Example.close returns.
		dialog.apply.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		Example.close(dialog.shell, "Close"); //$NON-NLS-1$
		// saved stays null when Apply was refused or doSave failed.
		if (dialog.saved != null)
			print(dialog.saved);
		return dialog.saved;
	}

	/**
	 * Does what Example.enter leaves to a click: a radio button set to true is selected and the
	 * others of its group cleared; a field with no label of its own is entered under the title of
	 * its group or of the radio button before it ("Manual configuration=sim.cfg" selects and fills).
	 * 
	 * @return the settings left for Example.enter
	 */
	private static Map<String, String> click(Composite root, Map<String, String> settings) {
		Map<String, String> rest = new HashMap<String, String>(settings);
		List<Control> controls = new ArrayList<Control>();
		Example.flatten(root, controls);
		for (int i = 0; i < controls.size(); i++) {
			Control c = controls.get(i);
			// Only group titles and radio-button texts are keys here. Other keys stay in the
			// result for Example.enter.
			String text = c instanceof Group ? ((Group) c).getText()
					: c instanceof Button && (c.getStyle() & SWT.RADIO) != 0 ? ((Button) c).getText() : null;
			String value = settings.get(text);
			// "false" is skipped, so it never clears a radio button. Its key also stays in the
			// result.
			if (value == null || value.equals("false")) //$NON-NLS-1$
				continue;
			rest.remove(text);
			if (c instanceof Button) {
				// Only radio buttons under the same parent form the group that is cleared.
				for (Control sibling : c.getParent().getChildren())
					if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0)
						((Button) sibling).setSelection(sibling == c);
				c.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			}
			// "true" only selects. Any other value goes into the first text field after the
			// control in widget order.
			for (int j = i + 1; j < controls.size() && !value.equals("true"); j++) { //$NON-NLS-1$
				if (controls.get(j) instanceof Text) {
					((Text) controls.get(j)).setText(value);
					break;
				}
			}
		}
		return rest;
	}

	private static void print(ILaunchConfiguration config) throws CoreException {
		System.out.println("Saved " + config.getName() + ": " + config.getLocation()); //$NON-NLS-1$ //$NON-NLS-2$
		LaunchConfigurationProxy lcp = new LaunchConfigurationProxy(config);
		System.out.println("  project " + lcp.getProject() + ", deployment target " + lcp.getDeploymentTarget() //$NON-NLS-1$ //$NON-NLS-2$
				+ ", simulator configuration " + lcp.getSimulatorConfigurationMode() + " " + lcp.getSimulatorCfgTemplate() //$NON-NLS-1$ //$NON-NLS-2$
				+ ", custom connection " + lcp.getCustomConnectionString()); //$NON-NLS-1$
		System.out.println("  system reset " + lcp.isSystemResetEnabled() + ", post-reset delay " + lcp.getPostResetDelay()); //$NON-NLS-1$ //$NON-NLS-2$
		Console console = lcp.getConsoleFromProperties().getConsole();
		String detail = console instanceof PuTTYConsole ? " " + ((PuTTYConsole) console).getPuttyArguments() //$NON-NLS-1$
				: console instanceof FileConsole ? " " + ((FileConsole) console).getInput() + " -> " + ((FileConsole) console).getOutput() : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		System.out.println("  console " + (lcp.getConsoleFromProperties().isConsoleEnabled() ? "on" : "off") + ": " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ console.getLongName() + detail);
	}

	/**
	 * The launch dialog on one configuration: the tabs of the type's tab group for the mode, the
	 * message line, Apply and Close. As Eclipse's, it applies the tabs to the working copy and asks
	 * them whether it is valid on every change; Apply saves only a valid configuration.
	 */
	static class LaunchDialog implements ILaunchConfigurationDialog {
		final Shell shell;
		final List<ILaunchConfigurationTab> tabs;
		final Button apply;
		private final Label message;
		private final ILaunchConfigurationWorkingCopy wc;
		/**
		 * Tabs call updateButtons and updateMessage while they are being created and initialised.
		 * The flag makes those calls return early, before apply exists and before the working copy
		 * is filled.
		 */
		private boolean initializing = true;
		private String error;
		ILaunchConfiguration saved;

		LaunchDialog(ILaunchConfigurationType type, String mode, ILaunchConfigurationWorkingCopy wc, boolean isNew) throws Exception {
			this.wc = wc;
			shell = new Shell(Display.getDefault());
			shell.setText((mode.equals(ILaunchManager.RUN_MODE) ? "Run" : "Debug") + " Configurations: " + wc.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			shell.setLayout(new GridLayout(2, false));
			message = new Label(shell, SWT.NONE);
			message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			TabFolder folder = new TabFolder(shell, SWT.NONE);
			folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			tabs = tabs(type.getIdentifier(), mode);
			for (ILaunchConfigurationTab tab : tabs) {
				tab.setLaunchConfigurationDialog(this);
				tab.createControl(folder);
				TabItem item = new TabItem(folder, SWT.NONE);
				item.setText(tab.getName());
				item.setImage(tab.getImage());
				item.setControl(tab.getControl());
			}
			apply = new Button(shell, SWT.PUSH);
			apply.setText("Apply"); //$NON-NLS-1$
			apply.addListener(SWT.Selection, e -> apply());
			Button close = new Button(shell, SWT.PUSH);
			close.setText("Close"); //$NON-NLS-1$
			close.addListener(SWT.Selection, e -> shell.dispose());
			// Only a new configuration gets the tabs' defaults. Every tab is then initialised from
			// the working copy.
			for (ILaunchConfigurationTab tab : tabs) {
				if (isNew)
					tab.setDefaults(wc);
				tab.initializeFrom(wc);
			}
			initializing = false;
			shell.pack();
			shell.open();
			// This is the first validation, run once every tab has been created and initialised.
			updateButtons();
			updateMessage();
		}

		/**
		 * The tab group plugin.xml registers for the type and mode (else the one with no mode), its
		 * tabs, then the tabs plugin.xml contributes to it: each placed once the tab whose id it
		 * names after is placed, the others in their order.
		 */
		private List<ILaunchConfigurationTab> tabs(String type, String mode) throws Exception {
			Element group = null;
			for (Element g : Example.extensions("org.eclipse.debug.ui.launchConfigurationTabGroups", "launchConfigurationTabGroup")) { //$NON-NLS-1$ //$NON-NLS-2$
				if (!g.getAttribute("type").equals(type)) //$NON-NLS-1$
					continue;
				NodeList modes = g.getElementsByTagName("launchMode"); //$NON-NLS-1$
				for (int i = 0; i < modes.getLength(); i++)
					if (((Element) modes.item(i)).getAttribute("mode").equals(mode)) //$NON-NLS-1$
						group = g;
				// A group with no launchMode is used only while no group for the mode has been
				// found.
				if (group == null && modes.getLength() == 0)
					group = g;
			}
			ILaunchConfigurationTabGroup tabGroup = (ILaunchConfigurationTabGroup) Example.create(group);
			tabGroup.createTabs(this, mode);
			List<ILaunchConfigurationTab> tabs = new ArrayList<ILaunchConfigurationTab>(Arrays.asList(tabGroup.getTabs()));
			List<Element> contributed = new ArrayList<Element>();
			for (Element t : Example.extensions("org.eclipse.debug.ui.launchConfigurationTabs", "tab")) //$NON-NLS-1$ //$NON-NLS-2$
				if (t.getAttribute("group").equals(group.getAttribute("id"))) //$NON-NLS-1$ //$NON-NLS-2$
					contributed.add(t);
			List<String> placed = new ArrayList<String>();
			for (ILaunchConfigurationTab tab : tabs)
				placed.add(((AbstractLaunchConfigurationTab) tab).getId());
			// Each round takes the first contributed tab whose "after" tab is already placed, or
			// else the first remaining one. With Main placed and [X after Y, Y after Main], Y goes
			// first, then X.
			while (!contributed.isEmpty()) {
				Element next = contributed.get(0);
				for (Element t : contributed) {
					NodeList after = t.getElementsByTagName("placement"); //$NON-NLS-1$
					// Only the first placement element of a tab is read.
					if (after.getLength() > 0 && placed.contains(((Element) after.item(0)).getAttribute("after"))) { //$NON-NLS-1$
						next = t;
						break;
					}
				}
				contributed.remove(next);
				AbstractLaunchConfigurationTab tab = (AbstractLaunchConfigurationTab) Example.create(next);
				tabs.add(tab);
				placed.add(tab.getId());
			}
			return tabs;
		}

		public void updateButtons() {
			if (initializing)
				return;
			error = null;
			for (ILaunchConfigurationTab tab : tabs)
				tab.performApply(wc);
			for (ILaunchConfigurationTab tab : tabs) {
				if (!tab.isValid(wc)) {
					// Only the first invalid tab's message is kept.
					error = "[" + tab.getName() + "]: " + tab.getErrorMessage(); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				}
			}
			apply.setEnabled(error == null);
		}

		public void updateMessage() {
			if (!initializing)
				message.setText(error == null ? "" : error); //$NON-NLS-1$
		}

		private void apply() {
			// Validation runs again here because the button is pressed through notifyListeners,
			// which does not depend on it being enabled.
			updateButtons();
			updateMessage();
			if (error != null) {
				System.out.println("Apply refused: " + error); //$NON-NLS-1$
				return;
			}
			try {
				saved = wc.doSave();
			} catch (CoreException e) {
				System.out.println("Apply failed: " + e.getMessage()); //$NON-NLS-1$
			}
		}
	}
}
