/*
 * Checks how ToolchainDetector picks an external tool and how Version orders versions. The basim
 * helper writes a shell script that only prints a fixed version line, so a test can plant
 * simulators of chosen versions in different folders.
 */
package com.daltadex.base.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.daltadex.base.info.toolchain.ElfToolchain;
import com.daltadex.base.tool.tools.Tool;
import com.daltadex.base.tool.tools.ToolID;

/**
 * Toolchain detection and the version order it ranks tools by.
 */
class ToolchainDetectorTest {

	private static void basim(File dir, String version) throws Exception {
		dir.mkdirs();
		File f = new File(dir, "ba-elf-sim");
		Files.writeString(f.toPath(), "#!/bin/sh\necho \"basim " + version + "\"\n");
		f.setExecutable(true);
	}

	@Test
	void theHighestVersionOfAllSearchedFoldersWins(@TempDir Path root) throws Exception {
		basim(root.resolve("ba-elf/bin").toFile(), "0.2.4");
		basim(root.resolve("basim").toFile(), "0.3.1");
		// The same tool is planted in ba-elf/bin at 0.2.4 and in basim at 0.3.1. Detection keeps
		// the basim copy with the higher version and reports no error.
		Tool tool = new ToolchainDetector().detectExternalTool(ToolID.BASIM, new ElfToolchain(), root.toFile(), true);
		assertEquals(root.resolve("basim/ba-elf-sim").toFile(), tool.getFile());
		assertEquals(new Version(0, 3, 1), tool.getVersion());
		assertNull(tool.getToolErrorMessage(false));
	}

	@Test
	void withoutAFolderTheToolIsTakenFromPath() {
		// With a null folder the tool is found through PATH, so this test needs an executable make
		// on the PATH.
		Tool make = new ToolchainDetector().detectExternalTool(ToolID.MAKE, new ElfToolchain(), null, false);
		assertTrue(make.getFile().canExecute());
		assertTrue(make.getFile().getName().endsWith("make"));
	}

	@Test
	void versionsOrderByMajorMinorMicroRelease() {
		assertTrue(new Version(1, 10).compareTo(new Version(1, 9, 9)) > 0);
		assertTrue(new Version(4, 9, 4).compareTo(new Version(4, 9, 4, 1)) < 0);
		assertEquals(0, new Version(2, 0, 0).compareTo(new Version(2, 0)));
	}
}
