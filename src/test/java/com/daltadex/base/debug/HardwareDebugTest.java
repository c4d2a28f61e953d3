/*
 * Creates a little-endian project with an ELF at Debug/hw.elf and saves two launch configurations:
 * a hardware device with extra proxy parameters, and a custom target that names its own GDB
 * target. The device test finds the JTAG proxy among this JVM's children by its jtagkey argument.
 * It compares the arguments passed to the proxy, finds the matching -target-select in GDB's
 * command log, and waits for the proxy to exit after termination. Another test points bsn.sdk.root
 * at a temporary install whose proxy finds no board and reads the failure that gets printed. The
 * custom test checks that only gdb runs.
 */
package com.daltadex.base.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.model.IProcess;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.daltadex.base.Printed;
import com.daltadex.base.example.DebugJobs;
import com.daltadex.base.example.Example;
import com.daltadex.base.example.LaunchJobs;
import com.daltadex.base.example.ProjectJobs;
import com.daltadex.base.target.BoardResetTest;

/**
 * Debug on hardware: the JTAG proxy started for the launch and ended with it, the launch failing
 * without a board, and a custom target.
 */
class HardwareDebugTest {

	/**
	 * The project folder on disk, used to build the expected path in the proxy's arguments.
	 */
	private static File project;

	@BeforeAll
	static void start() throws Exception {
		Example.startPlugin();
		Example.initializePreferences();
		ProjectJobs.newProject(new String[] { "new-project", "hwproj", "Endianness:=little" });
		project = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "hwproj");
		ElfFiles.header(new File(project, "Debug/hw.elf"), 1);
		// The optional parameters hold a workspace_loc variable; the expected arguments show it
		// reaching the proxy already expanded to the Debug folder's path.
		LaunchJobs.launchConfig("hwproj", "hwdevice", Map.of("C/C++ Application:", "Debug/hw.elf", "Hardware device", "true",
				"Connect to console", "false", "optional parameters:", "-u1 ${workspace_loc:/hwproj/Debug}"));
		// The custom target names the GDB target itself, remote localhost:4242, and no proxy
		// appears for it in the last test.
		LaunchJobs.launchConfig("hwproj", "hwcustom", Map.of("C/C++ Application:", "Debug/hw.elf", "Custom target", "true",
				"Connect to console", "false", "Debugger target", "remote localhost:4242"));
	}

	@AfterAll
	static void stop() throws Exception {
		Example.stopPlugin();
	}

	private static List<String> gdbCommands(GdbLaunch launch) {
		// The MI commands logged for this launch's DSF session, looked up by the session id.
		return GDBControl.getCommandLog(launch.getSession().getId());
	}

	@Test
	void aDeviceLaunchRunsTheProxyWithItsArgumentsConnectsGdbToItAndEndsItWithTheSession() throws Exception {
		GdbLaunch launch = (GdbLaunch) DebugJobs.start("hwdevice", "debug");
		IProcess proxy = launch.getProcesses()[0];
		assertTrue(proxy instanceof JtagProxyRuntimeProcess);
		// The proxy is picked from this JVM's direct children by its jtagkey argument, not by
		// command name.
		ProcessHandle jp3 = ProcessHandle.current().children()
				.filter(p -> List.of(p.info().arguments().orElse(new String[0])).contains("jtagkey")).findFirst().get();
		List<String> arguments = List.of(jp3.info().arguments().get());
		// Only the arguments from jtagkey on are compared, so whatever comes before it in the
		// command line does not matter.
		List<String> given = arguments.subList(arguments.indexOf("jtagkey"), arguments.size());
		String url = given.get(1);
		// Any port is accepted, but the same URL must then reach gdb's -target-select.
		assertTrue(url.matches("jtag://localhost:\\d+"), url);
		assertEquals(List.of("jtagkey", url, "-u1", new File(project, "Debug").getPath()), given);
		assertTrue(gdbCommands(launch).contains("-target-select jtag " + url), gdbCommands(launch).toString());

		DebugJobs.terminate(launch);
		assertTrue(proxy.isTerminated());
		// The proxy may take a moment to exit after termination, so the test waits up to 5 s
		// before checking it.
		jp3.onExit().get(5, TimeUnit.SECONDS);
		assertFalse(jp3.isAlive());
	}

	@Test
	void withoutABoardTheLaunchFailsSayingSo(@TempDir Path noBoard) throws Exception {
		// The install root is swapped for a temporary one made by BoardResetTest.install with
		// JP3_NO_BOARD=1. It is restored in finally, so later tests use the real toolchains again.
		String sdk = System.getProperty("bsn.sdk.root");
		System.setProperty("bsn.sdk.root", BoardResetTest.install(noBoard, "JP3_NO_BOARD=1"));
		String printed;
		try {
			// start returns null for the failed launch; Printed captures standard output and error
			// together, so messages on either stream can be checked.
			printed = Printed.by(() -> assertNull(DebugJobs.start("hwdevice", "debug")));
		} finally {
			System.setProperty("bsn.sdk.root", sdk);
		}
		// The message names the failure and is followed by the proxy's own output.
		assertTrue(printed.contains("Launch failed: Error in services launch sequence / Could not find JTAG proxy.\n"
				+ "Check that JTAG interface is properly connected to PC.\n\nJTAG proxy says:\n"), printed);
		assertTrue(printed.contains("jp3: No devices found"), printed);
	}

	@Test
	void aCustomTargetStartsNoProxyAndGdbSelectsTheGivenTarget() throws Exception {
		GdbLaunch launch = (GdbLaunch) DebugJobs.start("hwcustom", "debug");
		try {
			// Only gdb runs, because no proxy process is added for a custom target.
			assertEquals(1, launch.getProcesses().length);
			assertEquals("gdb", launch.getProcesses()[0].getLabel());
			assertTrue(gdbCommands(launch).contains("-target-select remote localhost:4242"), gdbCommands(launch).toString());
		} finally {
			DebugJobs.terminate(launch);
		}
	}
}
