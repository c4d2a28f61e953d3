/*
 * Starts the plug-in, puts an app.elf file in a launchproj folder of the workspace, and checks the
 * launch configuration dialog and LaunchConfigurationProxy. One test saves a configuration through
 * LaunchJobs and reads back its target, simulator mode, reset delay and console. Another opens the
 * console, target and debugger tabs in one shell and makes each refuse one invalid input at a
 * time. A third clicks the device's JTAG proxy button with mouse events posted to the display. A
 * fourth sets attributes on an unsaved working copy and reads the proxy's mapping, and the last
 * tokenizes an argument line.
 */
package com.daltadex.base.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.daltadex.base.IDHelper;
import com.daltadex.base.example.Example;
import com.daltadex.base.example.LaunchJobs;
import com.daltadex.base.example.ViewJobs;
import com.daltadex.base.info.console.FileConsole;
import com.daltadex.base.info.console.PuTTYConsole;
import com.daltadex.base.info.console.XtermConsole;
import com.daltadex.base.launch.LaunchConfigurationProxy.DeploymentTarget;
import com.daltadex.base.launch.LaunchConfigurationProxy.SimulatorConfigurationMode;

/**
 * The launch configuration job: the dialog's tabs, what they refuse, and what
 * LaunchConfigurationProxy reads from a saved configuration.
 */
class LaunchConfigurationTest {

	/**
	 * The workspace root folder on disk; FileConsole's relative input and its default output are
	 * expected in it.
	 */
	private static File workspace;

	@BeforeAll
	static void start() throws Exception {
		Example.startPlugin();
		workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
		// app.elf holds just the text ELF, not an ELF header.
		new File(workspace, "launchproj").mkdirs();
		Files.writeString(new File(workspace, "launchproj/app.elf").toPath(), "ELF");
	}

	@AfterAll
	static void stop() throws Exception {
		Example.stopPlugin();
	}

	private static ILaunchConfigurationWorkingCopy newConfiguration() {
		// Each call makes an unsaved working copy of the plug-in's launch configuration type, with
		// a unique name.
		return DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(IDHelper.LaunchConfigurationTypeID)
				.newInstance(null, "c" + System.nanoTime());
	}

	@Test
	void aNewConfigurationKeepsTheDefaultsAndSavesWhatTheTabsChanged() throws Exception {
		ILaunchConfiguration saved = LaunchJobs.launchConfig("launchproj", "job" + System.nanoTime(),
				Map.of("C/C++ Application:", "app.elf", "Hardware device", "true", "Baud rate:", "9600"));
		LaunchConfigurationProxy lcp = new LaunchConfigurationProxy(saved);
		// Choosing Hardware device gives the JP3PROXY target, while the simulator mode and a
		// post-reset delay of 3 keep their default values.
		assertEquals(DeploymentTarget.JP3PROXY, lcp.getDeploymentTarget());
		assertEquals(SimulatorConfigurationMode.AUTOMATIC, lcp.getSimulatorConfigurationMode());
		assertEquals(3, lcp.getPostResetDelay());
		PuTTYConsole console = (PuTTYConsole) lcp.getConsoleFromProperties().getConsole();
		// Only the baud rate was changed, so port /dev/ttyUSB0, 8 data bits, 1 stop bit, no parity
		// and no flow control are the values used when unset.
		assertEquals(List.of("-serial", "/dev/ttyUSB0", "-sercfg", "9600,8,1,n,N"), new ArrayList<String>(console.getPuttyArguments()));
	}

	@Test
	void eachTabRefusesItsInvalidInputWithAMessage() {
		ILaunchConfigurationWorkingCopy wc = newConfiguration();
		// The three tabs share one shell and one working copy, so an attribute set on the copy is
		// seen by each tab at its next initializeFrom.
		Shell shell = new Shell(Display.getDefault());
		LaunchConsoleTab console = open(new LaunchConsoleTab(), shell, wc);
		LaunchTargetTab target = open(new LaunchTargetTab(), shell, wc);
		LaunchDebuggerTab debugger = open(new LaunchDebuggerTab(), shell, wc);

		// A port made only of a blank is refused just as an empty one would be.
		refused(console, wc, () -> console.hwConsolePort.setText(" "), "Serial port to connect to needs to be specified for hardware connections.");
		// 59 is below the lowest baud rate the console tab accepts.
		refused(console, wc, () -> console.hwConsoleBaudrate.setText("59"), "Invalid baudrate (too low).");
		// Data bits run from 5 to 9, so 10 is out of range.
		refused(console, wc, () -> console.hwConsoleDatabits.setText("10"), "Invalid number of data bits (valid is 5 to 9).");
		refused(console, wc, () -> console.hwConsoleStopbits.setText("3"), "Invalid number of stop bits (has to be 1, 1.5 or 2).");
		// The xterm and file consoles are refused only for a device target, so the target is set
		// on the working copy first.
		wc.setAttribute(LaunchConstants.ATTRIBUTE_TARGET, LaunchConstants.LAUNCH_TARGET_DEVICE);
		refused(console, wc, () -> console.consoleXtermButton.setSelection(true), "xterm console is supported only for simulator launches.");
		refused(console, wc, () -> console.consoleFileButton.setSelection(true), "File console is (currently) supported only for simulator launches.");
		// The target goes back to the simulator, where the target tab checks the manual
		// configuration file.
		wc.setAttribute(LaunchConstants.ATTRIBUTE_TARGET, LaunchConstants.LAUNCH_TARGET_SIMULATOR);
		// A relative path that does not exist is reported in its absolute form, resolved against
		// the JVM's working directory.
		refused(target, wc, () -> {
			target.manualSimConfigButton.setSelection(true);
			target.manualSimConfigPath.setText("missing.cfg");
		}, "Can't read specified simulator configuration file (" + new File("missing.cfg").getAbsolutePath() + ")");
		refused(debugger, wc, () -> {
			debugger.resetSystemButton.setSelection(true);
			debugger.delayText.setText("soon");
		}, "Delay after reset must be a whole number of seconds.");
		refused(debugger, wc, () -> debugger.imageFromProjectButton.setSelection(false), "Image file must be specified.");
		// The offset must be plain hex, so the 0x prefix alone makes it invalid.
		refused(debugger, wc, () -> debugger.imageOffsetText.setText("0x100"), "Image offset must be a hexadecimal number without 0x.");
		refused(debugger, wc, () -> debugger.symbolsFromProjectButton.setSelection(false), "Symbols file must be specified.");
		refused(debugger, wc, () -> {
			debugger.setPcButton.setSelection(true);
			debugger.pcText.setText("start");
		}, "Program counter must be a hexadecimal number without 0x.");
		// An empty stop-at location is refused.
		refused(debugger, wc, () -> debugger.stopAtText.setText(""), "Breakpoint location must be specified.");
		shell.dispose();
	}

	/**
	 * Builds the tab's controls in the shell and writes the tab's defaults into the working copy,
	 * so each check starts from stored values.
	 */
	private static <T extends AbstractLaunchConfigurationTab> T open(T tab, Shell shell, ILaunchConfigurationWorkingCopy wc) {
		tab.createControl(shell);
		tab.setDefaults(wc);
		return tab;
	}

	/**
	 * The stored (default) values are valid; the change makes the tab refuse them with the message.
	 */
	private static void refused(AbstractLaunchConfigurationTab tab, ILaunchConfiguration wc, Runnable change, String message) {
		// Reloading the stored values resets the widgets, so the change from the previous call
		// does not carry over.
		tab.initializeFrom(wc);
		// If the starting values are already refused, the tab's own message is shown, which points
		// at what an earlier check left behind.
		assertTrue(tab.isValid(wc), tab.getErrorMessage());
		change.run();
		// The change touches only the widgets, and the same working copy is now refused.
		assertFalse(tab.isValid(wc));
		assertEquals(message, tab.getErrorMessage());
	}

	@Test
	void aClickOnUseJtagProxyTurnsTheProxyOffForTheDevice() throws Exception {
		ILaunchConfigurationWorkingCopy wc = newConfiguration();
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		LaunchTargetTab target = open(new LaunchTargetTab(), shell, wc);
		// The device target is set before initializeFrom, so the tab loads the device settings
		// together with the proxy button's state.
		wc.setAttribute(LaunchConstants.ATTRIBUTE_TARGET, LaunchConstants.LAUNCH_TARGET_DEVICE);
		target.initializeFrom(wc);
		// Packing and opening the shell gives the button a size and a place on screen for the
		// posted events.
		shell.pack();
		shell.open();
		// The mouse clicks on the button as a person's does (the X server's test input).
		Point at = target.deviceJtagProxy.toDisplay(5, target.deviceJtagProxy.getSize().y / 2);
		// Moves the pointer, then presses and releases button 1, 5 px from the button's left edge
		// at half its height; the pauses let the display handle each event before the next one.
		for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
			ViewJobs.settle(250);
			Event e = new Event();
			e.type = type;
			e.x = at.x;
			e.y = at.y;
			e.button = 1;
			// post returns false when the event cannot be sent, which fails the test at once.
			assertTrue(display.post(e));
		}
		ViewJobs.settle(250);
		// performApply writes the widgets into the working copy. Because the getAttribute default
		// is true, an attribute that was never written would also fail the check.
		target.performApply(wc);
		assertFalse(wc.getAttribute(LaunchConstants.ATTRIBUTE_DEVICE_USE_JTAGPROXY, true));
		shell.dispose();
	}

	@Test
	void theProxyMapsStoredAttributesToTargetSimulatorModeAndConsole() throws Exception {
		ILaunchConfigurationWorkingCopy wc = newConfiguration();
		LaunchConfigurationProxy lcp = new LaunchConfigurationProxy(wc);
		// With no target stored, the proxy reports the simulator.
		assertEquals(DeploymentTarget.SIMULATOR, lcp.getDeploymentTarget());
		wc.setAttribute(LaunchConstants.ATTRIBUTE_TARGET, "custom");
		assertEquals(DeploymentTarget.CUSTOM_TARGET, lcp.getDeploymentTarget());
		wc.setAttribute(LaunchConstants.ATTRIBUTE_TARGET, "board");
		// An unknown target name such as board throws a CoreException.
		assertThrows(CoreException.class, lcp::getDeploymentTarget);

		// The as-is flag alone changes nothing: CFG_AS_IS needs the manual flag as well, and
		// manual without as-is gives CFG_TEMPLATE.
		wc.setAttribute(LaunchConstants.ATTRIBUTE_SIMULATOR_CONFIG_MANUAL_AS_IS, true);
		assertEquals(SimulatorConfigurationMode.AUTOMATIC, lcp.getSimulatorConfigurationMode());
		wc.setAttribute(LaunchConstants.ATTRIBUTE_SIMULATOR_CONFIG_MANUAL, true);
		assertEquals(SimulatorConfigurationMode.CFG_AS_IS, lcp.getSimulatorConfigurationMode());
		wc.setAttribute(LaunchConstants.ATTRIBUTE_SIMULATOR_CONFIG_MANUAL_AS_IS, false);
		assertEquals(SimulatorConfigurationMode.CFG_TEMPLATE, lcp.getSimulatorConfigurationMode());

		wc.setAttribute(LaunchConstants.ATTRIBUTE_TARGET, "basim");
		wc.setAttribute(LaunchConstants.ATTRIBUTE_CONNECT_CONSOLE, true);
		// With the console connected, the simulator's PuTTY console gets localhost as its fourth
		// argument, after -raw, -P and the port.
		assertEquals("localhost", new ArrayList<String>(((PuTTYConsole) lcp.getConsoleFromProperties().getConsole()).getPuttyArguments()).get(3));
		wc.setAttribute(LaunchConstants.ATTRIBUTE_CONSOLE_TYPE, "xterm");
		assertTrue(lcp.getConsoleFromProperties().getConsole() instanceof XtermConsole);
		wc.setAttribute(LaunchConstants.ATTRIBUTE_CONSOLE_TYPE, "file");
		wc.setAttribute(LaunchConstants.ATTRIBUTE_CONSOLE_FILE_INPUT, "in.txt");
		FileConsole file = (FileConsole) lcp.getConsoleFromProperties().getConsole();
		// The relative input name resolves against the workspace root, and the output defaults to
		// console.out in the same folder.
		assertEquals(new File(workspace, "in.txt"), file.getInput());
		assertEquals(new File(workspace, "console.out"), file.getOutput());
	}

	@Test
	void argumentsSplitAtBlanksAndEqualSignsKeepQuotesAndEndAtALineBreak() {
		// Blanks and equal signs split the line, quoted parts keep their quotes and inner blanks,
		// ${p} stays unexpanded, and nothing after the line break is read.
		assertEquals(List.of("-c", "1", "--uart", "\"/dev/tty S\"", "'x y'", "${p}"),
				LaunchUtilities.tokenizeArguments("-c 1 --uart=\"/dev/tty S\" 'x y' ${p}\n-ignored"));
	}
}
