/*
 * Checks ExecutionProfile over a program that a helper builds in a temporary folder. The stub
 * toolchain's addr2line turns each address into a function name and source line. Five trace
 * entries are grouped three ways, and each view is read back as rows of text.
 */
package com.daltadex.base.runtime.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.daltadex.base.example.ViewJobs;
import com.daltadex.base.runtime.datamodel.TraceProfileData;
import com.daltadex.base.runtime.datamodel.profile.ExecutionProfile;
import com.daltadex.base.runtime.datamodel.profile.ExecutionProfile.Order;
import com.daltadex.base.runtime.datamodel.profile.ExecutionProfile.ProfileMode;
import com.daltadex.base.runtime.datamodel.profile.SegmentProfile;

/**
 * The profile of a program built here, its addresses resolved by the toolchain's addr2line, grouped
 * per function, source line and instruction, and ordered by time.
 */
class ExecutionProfileTest {

	private static List<String> rows(ExecutionProfile profile, ProfileMode mode, Order order) {
		return profile.selectView(mode, order).stream().map(SegmentProfile::toString).collect(Collectors.toList());
	}

	@Test
	void segmentsPerFunctionLineAndInstructionInTimeOrder(@TempDir Path dir) throws Exception {
		// The addr2line path is relative, so the test depends on the working directory holding the
		// stubs folder.
		RuntimeAddressResolver resolver = new RuntimeAddressResolver(ViewJobs.buildProfileProgram(dir.toFile()),
				new File("stubs/sdk/toolchains/ba-elf/bin/ba-elf-addr2line"));
		TraceProfileData trace = new TraceProfileData();
		trace.addProfileEntry(0x100, 1, 1); // init, line 17
		trace.addProfileEntry(0x120, 1, 3); // init, line 20
		trace.addProfileEntry(0x140, 7, 7); // main, line 25
		trace.addProfileEntry(0x180, 7, 14); // main, line 28
		trace.addProfileEntry(0x300, 7, 9); // sub, line 34
		ExecutionProfile profile = new ExecutionProfile(trace, resolver);
		// Time is summed per function: main gets 7 + 14 = 21 and init 1 + 3 = 4, while the hits
		// shown stay at 7 and 1.
		assertEquals(List.of("main (@profile.c:25):hits: 7 time: 21.0", "sub (@profile.c:34):hits: 7 time: 9.0",
				"init (@profile.c:17):hits: 1 time: 4.0"), rows(profile, ProfileMode.FUNCTION, Order.DESCENDING));
		assertEquals(List.of("profile.c:17:hits: 1 time: 1.0", "profile.c:20:hits: 1 time: 3.0", "profile.c:25:hits: 7 time: 7.0",
				"profile.c:34:hits: 7 time: 9.0", "profile.c:28:hits: 7 time: 14.0"), rows(profile, ProfileMode.LINE, Order.ASCENDING));
		// The instruction at 0x180, with the most time at 14, heads the descending instruction
		// view.
		assertEquals("@0x180:hits: 7 time: 14.0", rows(profile, ProfileMode.INSTRUCTION, Order.DESCENDING).get(0));
	}
}
