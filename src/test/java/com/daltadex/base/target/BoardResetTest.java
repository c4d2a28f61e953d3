package com.daltadex.base.target;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.daltadex.base.example.Example;
import com.daltadex.base.example.HardwareJobs;

/**
 * The reset job: the board reset command runs jp3 -r; what goes wrong is told in an error dialog.
 */
public class BoardResetTest {

	@BeforeAll
	static void start() throws Exception {
		Example.startPlugin();
	}

	@AfterAll
	static void stop() throws Exception {
		Example.stopPlugin();
	}

	/**
	 * Makes an install like the one bsn.sdk.root names whose jp3 is given the stand-in's setting
	 * (e.g. JP3_NO_BOARD=1), or is not executable when the setting is null.
	 *
	 * @return the install root
	 */
	public static String install(Path dir, String jp3Setting) throws Exception {
		// Each tool gets a wrapper script that execs the real one with "$@", so jp3 alone can be
		// given an environment setting.
		File sdk = new File(System.getProperty("bsn.sdk.root"), "toolchains"); //$NON-NLS-1$ //$NON-NLS-2$
		Path bin = Files.createDirectories(dir.resolve("toolchains/ba-elf/bin")); //$NON-NLS-1$
		for (File f : new File(sdk, "ba-elf/bin").listFiles()) { //$NON-NLS-1$
			// For jp3 the setting is prefixed to the exec line, as in "JP3_NO_BOARD=1 exec …". A
			// null setting concatenates to "null ", which the next step takes to mean "not
			// executable". Every other tool gets "".
			String setting = f.getName().equals("jp3") ? jp3Setting + " " : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			File wrapper = bin.resolve(f.getName()).toFile();
			Files.writeString(wrapper.toPath(), "#!/bin/sh\n" + setting + "exec " + f.getAbsolutePath() + " \"$@\"\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Only jp3's wrapper can carry "null ", so all the other tools stay executable.
			wrapper.setExecutable(!setting.equals("null ")); //$NON-NLS-1$
		}
		// The remaining folders are linked rather than copied, which completes the install without
		// duplicating it.
		for (String other : new String[] { "ba-linux", "common", "install" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Files.createSymbolicLink(dir.resolve("toolchains").resolve(other), new File(sdk, other).toPath()); //$NON-NLS-1$
		return dir.toString();
	}

	/**
	 * Runs the reset job with the install as bsn.sdk.root.
	 */
	private static List<String> resetWith(String root) throws Exception {
		String sdk = System.getProperty("bsn.sdk.root"); //$NON-NLS-1$
		// The property is switched only for this reset and restored in finally, so later tests see
		// the real install even if the reset throws.
		System.setProperty("bsn.sdk.root", root); //$NON-NLS-1$
		try {
			return HardwareJobs.reset();
		} finally {
			System.setProperty("bsn.sdk.root", sdk); //$NON-NLS-1$
		}
	}

	@Test
	void resettingTheBoardReportsNothing() throws Exception {
		// With the real install and board, the reset shows no dialog.
		assertEquals(List.of(), HardwareJobs.reset());
	}

	@Test
	void aResetThatFailsOrCannotStartIsToldInAnErrorDialog(@TempDir Path noBoard, @TempDir Path noJp3) throws Exception {
		// jp3 finds no board and exits 1: ProcessTerminator has ErrorReporter tell it
		assertEquals(List.of("Execution failed:\n  Error sending a system reset (SRST).\n  (error code: 1)"), //$NON-NLS-1$
				resetWith(install(noBoard, "JP3_NO_BOARD=1"))); //$NON-NLS-1$
		// jp3 cannot be started: the handler tells it
		assertEquals(List.of("Reset failed:\n  Unable to execute JTAG proxy tool.\n  (error executing reset)"), //$NON-NLS-1$
				resetWith(install(noJp3, null)));
	}
}
