/*
 * Creates a little-endian project with a little-endian and a big-endian ELF header and a launch
 * configuration for each, then drives simulator launches through DebugJobs and
 * BA_DSF_LaunchDelegate. Some tests compare the order of the GDB commands in the session's log for
 * debug and run, or check the delegate's refusal of a byte order mismatch and of profile mode.
 * Others start basim from edited copies of the sim.cfg.linux template, to make the startup fail or
 * to let the program end. One counts the steps BaServicesLaunchSequence adds for each target. The
 * last two feed BasimCommunicator from short-lived echo and sleep processes.
 */
package com.daltadex.base.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.launching.ServicesLaunchSequence;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IProcess;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.daltadex.base.Printed;
import com.daltadex.base.example.DebugJobs;
import com.daltadex.base.example.Example;
import com.daltadex.base.example.LaunchJobs;
import com.daltadex.base.example.ProjectJobs;
import com.daltadex.base.launch.BA_DSF_LaunchDelegate;
import com.daltadex.base.launch.LaunchConstants;
import com.daltadex.base.tool.basim.comm.BasimCommunicator;
import com.daltadex.base.tool.basim.comm.BasimCountersResponse;
import com.daltadex.base.tool.basim.comm.BasimTerminatedResponse;

/**
 * Debug and run on the simulator: the launch delegate, the BA services, basim, the GDB commands
 * and the shutdown.
 */
class SimulatorDebugTest {

	/**
	 * The project folder on disk, where the ELF files and the edited simulator configurations are
	 * written.
	 */
	private static File project;

	@BeforeAll
	static void start() throws Exception {
		Example.startPlugin();
		Example.initializePreferences();
		ProjectJobs.newProject(new String[] { "new-project", "simproj", "Endianness:=little" });
		project = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "simproj");
		ElfFiles.header(new File(project, "little.elf"), 1);
		ElfFiles.header(new File(project, "big.elf"), 2);
		LaunchJobs.launchConfig("simproj", "simlittle", Map.of("C/C++ Application:", "little.elf"));
		LaunchJobs.launchConfig("simproj", "simbig", Map.of("C/C++ Application:", "big.elf"));
	}

	@AfterAll
	static void stop() throws Exception {
		Example.stopPlugin();
	}

	private static List<String> commands(GdbLaunch launch) {
		List<String> commands = new ArrayList<String>();
		for (String line : GDBControl.getCommandLog(launch.getSession().getId()))
			commands.add(line.split(" ")[0]);
		return commands;
	}

	/**
	 * Finds the launch's basim process by its label, or returns null when the launch has none.
	 */
	private static IProcess simulator(GdbLaunch launch) {
		for (IProcess p : launch.getProcesses())
			if (p.getLabel().equals("simulator"))
				return p;
		return null;
	}

	@Test
	void debugStartsBasimSendsTheGdbCommandsInOrderAndTerminatingEndsBasim() throws Exception {
		GdbLaunch launch = (GdbLaunch) DebugJobs.start("simlittle", "debug");
		IProcess basim = simulator(launch);
		assertFalse(basim.isTerminated());
		List<String> log = GDBControl.getCommandLog(launch.getSession().getId());
		// basim is reached through a jtag URL on localhost, on any port.
		assertTrue(log.stream().anyMatch(l -> l.matches("-target-select jtag jtag://localhost:\\d+")), log.toString());
		List<String> commands = commands(launch);
		// Only the commands from -target-select on are compared: connect, an interpreter command,
		// load the file, download it, load symbols, set a temporary breakpoint and continue.
		assertEquals(List.of("-target-select", "-interpreter-exec", "-file-exec-and-symbols", "-target-download", "-file-symbol-file", "tbreak", "-exec-continue"),
				commands.subList(commands.indexOf("-target-select"), commands.size()));
		DebugJobs.terminate(launch);
		assertTrue(basim.isTerminated());
		// Termination also ends the DSF session.
		assertFalse(launch.getSession().isActive());
	}

	@Test
	void runDeploysAndResumesWithoutSymbolsOrStopAt() throws Exception {
		GdbLaunch launch = (GdbLaunch) DebugJobs.start("simlittle", "run");
		DebugJobs.terminate(launch);
		List<String> commands = commands(launch);
		// Unlike debug, run leaves out -file-symbol-file and tbreak.
		assertEquals(List.of("-target-select", "-interpreter-exec", "-file-exec-and-symbols", "-target-download", "-exec-continue"),
				commands.subList(commands.indexOf("-target-select"), commands.size()));
	}

	@Test
	void anotherByteOrderOrModeEndsTheLaunchWithTheDelegatesMessage() throws Exception {
		BA_DSF_LaunchDelegate delegate = new BA_DSF_LaunchDelegate();
		ILaunchConfiguration big = DebugJobs.configuration("simbig");
		// simbig holds a big-endian ELF while the project is little-endian, so the delegate
		// refuses it with a CoreException.
		CoreException e = assertThrows(CoreException.class, () -> delegate.launch(big, "debug", delegate.getLaunch(big, "debug"), null));
		assertTrue(e.getStatus().getMessage().startsWith("Endianness of binary being launched does not match"));
		// An unsupported mode fails even when no launch object is passed.
		e = assertThrows(CoreException.class, () -> delegate.launch(big, "profile", null, null));
		assertEquals("Beyond BA application launcher does not support profile launch mode.", e.getStatus().getMessage());
	}

	/**
	 * @return a copy in the project of the simulator configuration template with the text replaced.
	 */
	private static String simCfg(String name, String text, String replacement) throws Exception {
		// The copy goes into the project folder and overwrites any earlier file of the same name.
		File cfg = new File(project, name);
		// String.replace swaps every occurrence of the text, and when the text is absent the copy
		// equals the template.
		Files.writeString(cfg.toPath(), Files.readString(new File(System.getProperty("bsn.sdk.root"), "toolchains/common/sim.cfg.linux").toPath())
				.replace(text, replacement));
		return cfg.getPath();
	}

	@Test
	void basimReportingAnotherDebugChannelFailsTheStartupAndEndsBasimAndTheSession() throws Exception {
		// The edited template is used as is, so basim starts with enabled = 0 and the startup
		// fails.
		String cfg = simCfg("nodebug.cfg", "enabled = 1", "enabled = 0");
		LaunchJobs.launchConfig("simproj", "simasis", Map.of("C/C++ Application:", "little.elf", "Manual configuration", cfg,
				"Use configuration as is", "true"));
		// A failed startup makes DebugJobs.start return null.
		assertNull(DebugJobs.start("simasis", "debug"));
		BA_DSF_LaunchDelegate delegate = new BA_DSF_LaunchDelegate();
		ILaunchConfiguration asis = DebugJobs.configuration("simasis");
		GdbLaunch run = (GdbLaunch) delegate.getLaunch(asis, "run");
		// Calling the delegate directly, the same failure surfaces as a CoreException and leaves
		// the session inactive.
		assertThrows(CoreException.class, () -> delegate.launch(asis, "run", run, null));
		assertFalse(run.getSession().isActive());
		// Every basim started with this configuration is found among all descendants by its cfg
		// path argument, and each must exit within 5 s, otherwise get throws a TimeoutException.
		for (ProcessHandle basim : ProcessHandle.current().descendants().filter(p -> List.of(p.info().arguments().orElse(new String[0])).contains(cfg)).toList())
			basim.onExit().get(5, TimeUnit.SECONDS);
		// With the server_url line removed the launch fails as well, but nothing printed may
		// contain the word Exception.
		LaunchJobs.launchConfig("simproj", "simnourl", Map.of("C/C++ Application:", "little.elf", "Manual configuration",
				simCfg("nourl.cfg", "server_url = \"jtag://localhost:9999\"", ""), "Use configuration as is", "true"));
		String printed = Printed.by(() -> assertNull(DebugJobs.start("simnourl", "debug")));
		assertFalse(printed.contains("Exception"), printed);
	}

	@Test
	void aProgramThatEndsEndsTheLaunchWithoutAnError() throws Exception {
		// The template's insn_limit = 0 becomes 50000, and the console is switched off, so the
		// only processes left to end are basim and gdb.
		LaunchJobs.launchConfig("simproj", "simend", Map.of("C/C++ Application:", "little.elf", "Manual configuration", simCfg("end.cfg", "insn_limit = 0", "insn_limit = 50000"),
				"Connect to console", "false"));
		String printed = Printed.by(() -> DebugJobs.launch("simend", "debug", 1500));
		// The printed lines must end in this order: the launch, then basim, then gdb, and finally
		// the session reported inactive.
		assertTrue(printed.endsWith("Launch simend has ended\nProcess simulator ended\nProcess gdb ended\nSession active: false\n"), printed);
		assertFalse(printed.contains("ERROR"), printed);
	}

	@Test
	void theServicesSequenceAddsTheBackendOfTheDeploymentTarget() throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugJobs.configuration("simlittle").getWorkingCopy();
		GdbLaunch launch = (GdbLaunch) new BA_DSF_LaunchDelegate().getLaunch(wc, "debug");
		// The plain CDT services sequence gives the number of GDB steps that the BA sequence is
		// measured against.
		int gdbSteps = new ServicesLaunchSequence(launch.getSession(), launch, new NullProgressMonitor()).getSteps().length;
		List<Integer> steps = new ArrayList<Integer>();
		for (String target : new String[] { LaunchConstants.LAUNCH_TARGET_CUSTOM, LaunchConstants.LAUNCH_TARGET_SIMULATOR, LaunchConstants.LAUNCH_TARGET_DEVICE }) {
			wc.setAttribute(LaunchConstants.ATTRIBUTE_TARGET, target);
			// One working copy and one launch are reused; only the target attribute changes
			// between the three counts.
			steps.add(new BaServicesLaunchSequence(launch.getSession(), launch, wc, new NullProgressMonitor()).getSteps().length);
		}
		// The GDB steps, the target's backend (none for a custom target), then the console's.
		int console = steps.get(0) - gdbSteps;
		// The console count comes from the custom target's count, so the first entry holds by
		// construction; what is checked is that the simulator and the device each add exactly one
		// step.
		assertEquals(List.of(gdbSteps + console, gdbSteps + 1 + console, gdbSteps + 1 + console), steps);
		wc.setAttribute(LaunchConstants.ATTRIBUTE_CONNECT_CONSOLE, false);
		// The device target is still the one set last, so with the console off the count is the
		// GDB steps plus its one backend step.
		assertEquals(gdbSteps + 1, new BaServicesLaunchSequence(launch.getSession(), launch, wc, new NullProgressMonitor()).getSteps().length);
		// The launch was only built to supply a session, so it is terminated directly.
		launch.terminate();
	}

	@Test
	void basimsLastLinesComeBeforeItsEndAndGoAfterTheEndDoesNothing() throws Exception {
		// echo prints one counters line and exits, so the process's whole output is there before
		// the communicator starts.
		Process basim = new ProcessBuilder("echo", "{0,\"stats-counters\",0,\"{1,5,7}\"}").start();
		basim.waitFor();
		BasimCommunicator communicator = new BasimCommunicator(basim);
		List<Object> responses = new CopyOnWriteArrayList<Object>();
		// Each listener records the class of the response in arrival order; a CopyOnWriteArrayList
		// lets it be written and read from different threads.
		communicator.registerResponseListener(BasimCountersResponse.class, r -> responses.add(r.getClass()));
		communicator.registerResponseListener(BasimTerminatedResponse.class, r -> responses.add(r.getClass()));
		communicator.go();
		// Polls until the communicator stops, after the process's output has ended.
		while (communicator.isRunning())
			Thread.sleep(10);
		// A second go after the end must add nothing: the list still holds exactly the counters
		// response, then the terminated one.
		communicator.go();
		assertEquals(List.of(BasimCountersResponse.class, BasimTerminatedResponse.class), responses);
	}

	@Test
	void closingWhileBasimIsQuietDoesNotWaitForItsOutput() throws Exception {
		// sleep 30 keeps a process alive with no output, so the reader has nothing to read when
		// close is called.
		Process basim = new ProcessBuilder("sleep", "30").start();
		try {
			BasimCommunicator communicator = new BasimCommunicator(basim);
			communicator.go();
			// The pause lets the communicator start waiting for output before close.
			Thread.sleep(300);
			// close must return within 5 s, well before the process would end on its own at 30 s.
			assertTimeoutPreemptively(Duration.ofSeconds(5), communicator::close);
		} finally {
			// The process is destroyed in finally, whether close returned or not.
			basim.destroy();
		}
	}
}
