/*
 * UI tests for the Simulator State and Profile views, run against one debug session that is shared
 * by all tests. The @BeforeAll step starts the plug-in, creates a little-endian project, builds
 * the profile program, makes the launch configuration "views" for profile.elf, opens the window,
 * starts the launch and selects it in the Debug view. The @AfterAll step undoes this in reverse
 * order. Tests read each view's rows as text cells joined by " | " and poll with ViewJobs.until
 * for up to 10000, because the views fill in asynchronously.
 */
package com.daltadex.base.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMContext;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ILabelUpdate;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.daltadex.base.example.DebugJobs;
import com.daltadex.base.example.Example;
import com.daltadex.base.example.LaunchJobs;
import com.daltadex.base.example.ProjectJobs;
import com.daltadex.base.example.ViewJobs;
import com.daltadex.base.view.profile.ProfileVMNode;

/**
 * The Simulator State and Profile views on a debug launch on the simulator, which the Debug view
 * selects.
 */
class ViewsTest {

	/**
	 * Set once by start and read by every test and helper. The tests therefore depend on start
	 * having run first.
	 */
	private static ViewJobs.Window window;
	private static ILaunch launch;

	@BeforeAll
	static void start() throws Exception {
		Example.startPlugin();
		Example.initializePreferences();
		ProjectJobs.newProject(new String[] { "new-project", "viewproj", "Endianness:=little" });
		ViewJobs.buildProfileProgram(new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "viewproj"));
		LaunchJobs.launchConfig("viewproj", "views", Map.of("C/C++ Application:", "profile.elf"));
		window = new ViewJobs.Window();
		launch = DebugJobs.start("views", "debug");
		// The views show data for the Debug view's selection, so nothing appears in them without
		// this step.
		window.debugView.select(launch);
	}

	@AfterAll
	static void stop() throws Exception {
		DebugJobs.terminate(launch);
		window.close();
		Example.stopPlugin();
	}

	/**
	 * Parses the first two State rows, "instructions | N" with an optional " [total: T]", and
	 * "cycles | N". It returns {N, T or -1, cycles}. For example, "instructions | 500 [total:
	 * 1200]" with "cycles | 900" gives {500, 1200, 900}. The after argument only labels the
	 * failure message.
	 */
	private static long[] counters(String after) {
		List<String> rows = ViewJobs.rows(window.state);
		Matcher insns = Pattern.compile("instructions \\| (\\d+)(?: \\[total: (\\d+)\\])?").matcher(rows.get(0));
		Matcher cycles = Pattern.compile("cycles \\| (\\d+)(?: \\[total: (\\d+)\\])?").matcher(rows.get(1));
		assertTrue(insns.matches() && cycles.matches(), after + ": " + rows);
		return new long[] { Long.parseLong(insns.group(1)), insns.group(2) == null ? -1 : Long.parseLong(insns.group(2)),
				Long.parseLong(cycles.group(1)) };
	}

	@Test
	void theStateViewShowsTheRunningCountersThenCountsFromTheReference() {
		// Waits until both rows exist and the first holds a digit, which shows that the counters
		// have arrived.
		ViewJobs.until(() -> ViewJobs.rows(window.state).size() == 2 && ViewJobs.rows(window.state).get(0).matches(".*\\d.*"), 10000);
		long[] before = counters("selected");
		// This holds as long as every instruction costs at least one cycle.
		assertTrue(before[2] >= before[0], "instructions and cycles " + before[0] + ", " + before[2]);
		ViewJobs.press(window.state, "Refresh");
		long[] running = counters("refresh");
		// The program keeps running between reads, so a refresh must show a higher count.
		assertTrue(running[0] > before[0], running[0] + " after " + before[0]);
		ViewJobs.press(window.state, "Set Reference");
		ViewJobs.press(window.state, "Refresh");
		long[] fromReference = counters("set reference, refresh");
		// After Set Reference, the first number counts from the reference, and the bracketed total
		// keeps the absolute count.
		assertTrue(fromReference[1] > running[0], "total " + fromReference[1] + " after " + running[0]);
		// The count shown equals the total minus running[0], so the reference must be the count
		// last shown rather than a newer reading. For example, a total of 8000 after a shown 5000
		// must display 3000.
		assertEquals(fromReference[1] - running[0], fromReference[0]);
	}

	/** @return the first column of the Profile view's rows. */
	private static List<String> names() {
		return ViewJobs.rows(window.profile).stream().map(r -> r.split(" \\| ")[0]).toList();
	}

	@Test
	void theProfileViewNamesTheProgramsFunctionsLinesAndInstructionsAndOpensTheirSource() {
		// Function mode names each row "function (@file:line)", in this order.
		List<String> functions = List.of("main (@profile.c:25)", "sub (@profile.c:34)", "init (@profile.c:17)");
		ViewJobs.press(window.profile, "Refresh");
		ViewJobs.until(() -> names().equals(functions), 10000);
		assertEquals(functions, names());
		// Each press moves to the next mode: source lines ("profile.c:N"), then instructions
		// ("@0x..."). Each mode must show more than three rows.
		for (String row : new String[] { "profile\\.c:\\d+", "@0x[0-9a-f]+" }) {
			ViewJobs.press(window.profile, "Function/Line/Instruction");
			ViewJobs.until(() -> names().size() > 3 && names().stream().allMatch(n -> n.matches(row)), 10000);
			assertTrue(names().size() > 3 && names().stream().allMatch(n -> n.matches(row)), names().toString());
		}
		Tree tree = (Tree) window.profile.getViewer().getControl();
		// Keeps the view-model node of the last instruction row so that it can be used after the
		// mode changes.
		ProfileVMNode lastInstruction = (ProfileVMNode) ((AbstractVMContext) tree.getItem(tree.getItemCount() - 1).getData()).getVMNode();
		// A third press returns to function mode, so the modes cycle in threes.
		ViewJobs.press(window.profile, "Function/Line/Instruction");
		ViewJobs.until(() -> names().equals(functions), 10000);
		assertEquals(functions, names());
		List<String> calls = new ArrayList<String>();
		// The proxy records every ILabelUpdate method called on it. A node from the instruction
		// profile, asked for a label after the switch to function mode, may only cancel the update
		// and fill in nothing.
		lastInstruction.update(new ILabelUpdate[] { (ILabelUpdate) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ILabelUpdate.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				}) });
		assertEquals(List.of("cancel"), calls, "a label update for a row of the instruction profile, now in function mode");
		ViewJobs.openTopRow(window.profile);
		// Opening main's row must leave exactly one editor, listed as shown.
		assertEquals(List.of("profile.c:24: main"), ViewJobs.editors());
		// The checks above must have added nothing to ViewJobs.unhandled.
		assertEquals(List.of(), ViewJobs.unhandled);
	}
}
