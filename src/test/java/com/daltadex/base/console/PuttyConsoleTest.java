/*
 * Creates one little-endian project holding an ELF header, then checks the PuTTY console in three
 * ways. It checks the argument list PuTTYConsole builds from the saved console tab settings. It
 * checks that a simulator debug launch has its PuTTYBackend start putty on basim's console port
 * and that termination ends it. It checks that a custom target's console is plink on a serial
 * line. The running launches are inspected through ProcessHandle and, for the TCP connection, the
 * Linux /proc/net tables, so those tests rely on Linux.
 */
package com.daltadex.base.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.daltadex.base.debug.PuTTYBackend;
import com.daltadex.base.debug.ElfFiles;
import com.daltadex.base.example.DebugJobs;
import com.daltadex.base.example.Example;
import com.daltadex.base.example.LaunchJobs;
import com.daltadex.base.example.ProjectJobs;
import com.daltadex.base.info.console.PuTTYConsole;
import com.daltadex.base.launch.BaLaunch;
import com.daltadex.base.launch.LaunchConfigurationProxy;

/**
 * The PuTTY console of a launch: the arguments PuTTYConsole gets from the console tab's settings,
 * and the putty (plink) process a debug launch starts on basim's console (a custom target's serial
 * port) and ends with the launch.
 */
class PuttyConsoleTest {

	@BeforeAll
	static void start() throws Exception {
		Example.startPlugin();
		Example.initializePreferences();
		ProjectJobs.newProject(new String[] { "new-project", "puttyproj", "Endianness:=little" });
		// Byte order 1 is little endian in ElfFiles.header, which matches the project's
		// Endianness:=little.
		ElfFiles.header(new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "puttyproj/app.elf"), 1);
	}

	@AfterAll
	static void stop() throws Exception {
		Example.stopPlugin();
	}

	/**
	 * Saves a launch configuration of the project under the name with the given dialog settings.
	 * It then reads the console back through LaunchConfigurationProxy and copies the putty
	 * arguments into a list that can be compared.
	 */
	private static List<String> arguments(String name, Map<String, String> settings) throws Exception {
		ILaunchConfiguration saved = LaunchJobs.launchConfig("puttyproj", name, settings);
		PuTTYConsole console = (PuTTYConsole) new LaunchConfigurationProxy(saved).getConsoleFromProperties().getConsole();
		return new ArrayList<String>(console.getPuttyArguments());
	}

	/** @return whether a TCP connection to the local port is established, waiting up to 5 s. */
	private static boolean connected(String port) throws Exception {
		// In /proc/net/tcp a remote address is hex IP:port followed by the state, and state 01 is
		// an established connection. For port 4242 the text sought is :1092 01. Matching the
		// remote port finds a connection to basim's port rather than basim's listening socket,
		// which has remote port 0000 and another state.
		String remote = String.format(":%04X 01 ", Integer.parseInt(port));
		// 50 tries with a 100 ms sleep after each failed try make the 5 s; tcp6 is read as well,
		// because localhost may be reached over IPv6.
		for (int i = 0; i < 50; i++, Thread.sleep(100))
			for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" })
				for (String line : Files.readAllLines(Path.of(table)))
					if (line.contains(remote))
						return true;
		return false;
	}

	/** @return the console process the launch's PuTTYBackend started */
	private static Process console(BaLaunch launch) {
		// The tracker looks up the DSF services of the launch's session and is disposed once the
		// backend's process has been fetched.
		DsfServicesTracker tracker = new DsfServicesTracker(null, launch.getSession().getId());
		Process console = tracker.getService(PuTTYBackend.class).getProcess();
		tracker.dispose();
		return console;
	}

	@Test
	void debugStartsPuttyOnBasimsConsoleAndTerminatingEndsIt() throws Exception {
		LaunchJobs.launchConfig("puttyproj", "puttysim", Map.of("C/C++ Application:", "app.elf", "PuTTY", "true"));
		BaLaunch launch = (BaLaunch) DebugJobs.start("puttysim", "debug");
		Process putty = console(launch);
		String url = ((PuTTYConsole) launch.getConsoleConfig().getConsole()).getBasimServerUrl();
		// The port is whatever follows the first colon of the server URL; for example,
		// localhost:4242 gives 4242.
		String port = url.substring(url.indexOf(':') + 1);
		ProcessHandle.Info info = ProcessHandle.of(putty.pid()).get().info();
		assertTrue(info.command().orElse("").endsWith("/putty"));
		// putty gets a raw TCP connection to localhost on basim's port, with no session loaded.
		assertEquals(List.of("-raw", "-P", port, "localhost"), info.arguments().map(List::of).orElse(null));
		// The console also appears among the launch's processes under the label remote console.
		assertTrue(List.of(launch.getProcesses()).stream().anyMatch(p -> p.getLabel().equals("remote console")));
		assertTrue(connected(port), "putty connects to basim's console on " + url);
		// Terminating the launch must end putty and every process of the launch.
		DebugJobs.terminate(launch);
		assertFalse(putty.isAlive());
		for (IProcess p : launch.getProcesses())
			assertTrue(p.isTerminated(), p.getLabel());
	}

	@Test
	void aCustomTargetsInternalConsoleIsPlinkOnTheConsolePortAndEndsWithTheLaunch() throws Exception {
		// Opening /dev/ptmx makes a new pseudo-terminal: a serial line that nobody writes to.
		LaunchJobs.launchConfig("puttyproj", "puttycustom", Map.of("C/C++ Application:", "app.elf", "Custom target", "true",
				"Console port:", "/dev/ptmx"));
		// No serial values were given, so the expected -sercfg shows the values used when the
		// dialog leaves them unset: 115200 baud, 8 data bits, 1 stop bit, no parity, no flow
		// control.
		BaLaunch launch = (BaLaunch) DebugJobs.start("puttycustom", "debug");
		Process plink = console(launch);
		ProcessHandle.Info info = ProcessHandle.of(plink.pid()).get().info();
		assertTrue(info.command().orElse("").endsWith("/plink"));
		assertEquals(List.of("-serial", "/dev/ptmx", "-sercfg", "115200,8,1,n,N"), info.arguments().map(List::of).orElse(null));
		DebugJobs.terminate(launch);
		assertFalse(plink.isAlive());
	}

	@Test
	void sessionAndSerialSettingsGiveTheirArguments() throws Exception {
		String serial = "puttyserial" + System.nanoTime();
		// Each dialog value becomes one argument: stop bits typed as 1,5 come out as 1.5, odd
		// parity as o, and rts/cts flow control as R.
		assertEquals(List.of("-load", "board", "-serial", "/dev/ttyS7", "-sercfg", "19200,7,1.5,o,R"),
				arguments(serial, Map.of("C/C++ Application:", "app.elf", "Hardware device", "true", "PuTTY", "true",
						"Session to load:", "board", "Console port:", "/dev/ttyS7", "Baud rate:", "19200", "Data bits:", "7",
						"Stop bits:", "1,5", "Parity:", "odd", "Flow control:", "rts/cts")));
		// Without the IDE's serial parameters the saved session alone says where to connect.
		assertEquals(List.of("-load", "board"), arguments(serial, Map.of("Configure serial parameters from IDE", "false")));
		// On the simulator the session is loaded first and the raw TCP connection overrides its host.
		List<String> tcp = arguments("puttytcp" + System.nanoTime(), Map.of("C/C++ Application:", "app.elf", "PuTTY", "true", "Session to load:", "board"));
		// The port at index 4 differs from launch to launch, so only the arguments around it are
		// compared.
		assertEquals(List.of("-load", "board", "-raw", "-P"), tcp.subList(0, 4));
		assertEquals("localhost", tcp.get(5));
	}
}
