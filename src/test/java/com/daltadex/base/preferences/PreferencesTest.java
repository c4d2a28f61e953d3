/*
 * Exercises the plugin's preference store, the toolchain detection shown on the preference pages,
 * and the controls of the hardware-link page. Plugin start and preference initialization run once
 * before all tests, and the plugin stops after them. Example.preferences drives a page from a map
 * of field labels to the values to enter. The toolchain test changes two preferences and puts them
 * back in a finally block, so later tests see the internal toolchain again.
 */
package com.daltadex.base.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.daltadex.base.Printed;
import com.daltadex.base.config.PreferencesProxy;
import com.daltadex.base.example.Example;
import com.daltadex.base.info.hw.endianness.EndiannessFactory;
import com.daltadex.base.info.toolchain.ElfToolchain;
import com.daltadex.base.info.toolchain.Toolchain;
import com.daltadex.base.tool.DetectedToolchain;
import com.daltadex.base.tool.ToolchainDetector;
import com.daltadex.base.tool.tools.ToolID;

/**
 * The preferences job: the pages, their defaults and the toolchain detection they show.
 */
class PreferencesTest {

	@BeforeAll
	static void start() throws Exception {
		Example.startPlugin();
		Example.initializePreferences();
	}

	@AfterAll
	static void stop() throws Exception {
		Example.stopPlugin();
	}

	@Test
	void aValueOkdOnAPageIsWhatThePreferencesGive() throws Exception {
		// Before any page is touched, the endianness preference holds the default from
		// EndiannessFactory, which shows initializePreferences ran.
		assertEquals(EndiannessFactory.createDefault().toString(), PreferencesProxy.getPreference(PreferenceConstants.ENDIANNESS));
		Example.preferences(Map.of("CPU:", "Beyond BA25"));
		// The page offers Beyond BA25, but the stored CPU value is BA25.
		assertEquals("BA25", PreferencesProxy.getPreference(PreferenceConstants.CPU));
		// Reads the preference file in the workspace metadata to show the value reached disk and
		// was not only held in memory.
		File prefs = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(),
				".metadata/.plugins/org.eclipse.core.runtime/.settings/com.daltadex.base.core.prefs");
		assertTrue(Files.readString(prefs.toPath()).contains("cpu="));
	}

	@Test
	void theInternalToolchainIsCompleteAndATypedExternalOneIsDetectedWithItsMissingTool(@TempDir Path root) throws Exception {
		Toolchain elf = new ElfToolchain();
		// By default the ELF toolchain is the internal one. The tool paths the preferences report
		// equal those a fresh internal detection finds.
		assertTrue(PreferencesProxy.usesInternalToolchain(elf));
		DetectedToolchain internal = new ToolchainDetector().detectInternalToolchain(elf, true);
		assertTrue(internal.isComplete(), internal.getErrorMessage());
		assertEquals(internal.getToolPaths(), PreferencesProxy.getToolchainInfo(elf).getToolPaths());

		// Builds a folder with the layout the detector searches, ba-elf/bin plus common. It copies
		// the installed tools except any whose name ends in gdb, so the debugger is the one tool
		// missing.
		File bin = root.resolve("ba-elf/bin").toFile();
		bin.mkdirs();
		root.resolve("common").toFile().mkdirs();
		File install = new File(System.getProperty("bsn.sdk.root"), "toolchains");
		Files.copy(new File(install, "common/ba-tool").toPath(), root.resolve("common/ba-tool"));
		for (File f : new File(install, "ba-elf/bin").listFiles())
			if (!f.getName().endsWith("gdb"))
				Files.copy(f.toPath(), new File(bin, f.getName()).toPath());
		// Printed.by captures what is printed while the page is filled in. The finally block
		// restores the internal toolchain and an empty path whether or not the assertions pass.
		String printed = Printed.by(() -> Example.preferences(Map.of("Use internal elf (embedded) toolchain:", "false", "elf (embedded) toolchain path:", root.toString())));
		try {
			assertFalse(PreferencesProxy.usesInternalToolchain(elf));
			// The page's status follows the typed folder: the versions found there.
			assertTrue(printed.contains("  " + internal.getTool(ToolID.GCC).getVersionMessage() + "\n"), printed);
			// The missing debugger is listed by the path it would have inside the typed folder.
			assertTrue(printed.contains("  GNU debugger: " + new File(bin, "ba-elf-gdb") + " (missing)\n"), printed);
			assertEquals(new File(bin, "ba-elf-gcc"), PreferencesProxy.getToolchainInfo(elf).getTool(ToolID.GCC).getFile());
		} finally {
			PreferencesProxy.setPreference(PreferenceConstants.GetToolchainInternalKey(elf), "true");
			PreferencesProxy.setPreference(PreferenceConstants.GetToolchainPathKey(elf), "");
		}
		// Detecting straight from the folder, without the page, gives the same result: the
		// toolchain is incomplete, gdb carries an error message and gcc has none.
		DetectedToolchain external = new ToolchainDetector().detectExternalToolchain(elf, root.toFile(), true);
		assertFalse(external.isComplete());
		assertEquals("File (" + new File(bin, "ba-elf-gdb") + ")  is missing.", external.getTool(ToolID.GDB).getToolErrorMessage());
		assertNull(external.getTool(ToolID.GCC).getToolErrorMessage());
	}

	@Test
	void onLinuxOnlyThePermissionFixIsEnabled() {
		// The page is built in a throwaway shell. Disposing the shell at the end also disposes the
		// page's controls.
		Shell shell = new Shell(Display.getDefault());
		HwlinkPage page = new HwlinkPage();
		page.createControl(shell);
		List<String> enabled = new ArrayList<String>();
		collect((Composite) page.getControl(), enabled);
		// Only one button with text is enabled. Buttons with empty text are never collected.
		assertEquals(List.of("Fix linux permissions!"), enabled);
		shell.dispose();
	}

	/**
	 * Walks the control tree depth first and adds the text of each enabled button that has text,
	 * so the list follows the order of the page's children.
	 */
	private static void collect(Control c, List<String> enabled) {
		if (c instanceof Button && c.getEnabled() && !((Button) c).getText().isEmpty())
			enabled.add(((Button) c).getText());
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				collect(child, enabled);
	}
}
