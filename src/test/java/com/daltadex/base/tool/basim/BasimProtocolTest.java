/*
 * Tests for the basim reply parsers, SimCfgDom and BasimConfigurator. Each test builds its own
 * input: response objects parse literal reply lines shaped {qid, "command", status, "payload"},
 * and SimCfgDom and BasimConfigurator read files written to a JUnit temporary directory. No state
 * is shared between tests, so they can run in any order.
 */
package com.daltadex.base.tool.basim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.daltadex.base.config.ConsoleConfig;
import com.daltadex.base.info.console.PuTTYConsole;
import com.daltadex.base.runtime.datamodel.TraceProfileData;
import com.daltadex.base.tool.basim.comm.BasimCountersResponse;
import com.daltadex.base.tool.basim.comm.BasimInfoDbgchnResponse;
import com.daltadex.base.tool.basim.comm.BasimProfileResponse;

/**
 * The basim response lines and the sim.cfg file that the simulator jobs rest on.
 */
class BasimProtocolTest {

	@Test
	void countersResponseGivesTheCounts() {
		BasimCountersResponse r = new BasimCountersResponse();
		// The payload "{1, 120, 340}" carries a final flag of 1, then the instruction count 120
		// and the cycle count 340. The leading 1 is why isFinal is true.
		assertTrue(r.parseResponse("{12, \"stats-counters\", 0, \"{1, 120, 340}\"}"));
		assertEquals(12, r.getQId());
		assertEquals(120, r.getInstructionCount());
		assertEquals(340, r.getCycleCount());
		assertTrue(r.isFinal());
		assertTrue(r.matchesCommand("stats-counters"));
	}

	@Test
	void profileResponseGivesEachAddress() {
		BasimProfileResponse r = new BasimProfileResponse();
		// A profile payload is a flag followed by tprofile{(address, hits, cycles), ...}. The flag
		// 0 makes the profile not final, and the second tuple gives address 4100 with 3 cycles.
		assertTrue(r.parseResponse("{3, \"stats-profile\", 0, \"{0, tprofile{(4096, 2, 5), (4100, 1, 3)}}\"}"));
		TraceProfileData p = r.getProfile();
		assertFalse(p.isFinal());
		assertEquals(2, p.getEntries().size());
		assertEquals(4100, p.getEntries().get(1).getAddress());
		assertEquals(3, p.getEntries().get(1).getCycleCount());
		// A tuple with two numbers instead of three must make the whole line fail to parse.
		assertFalse(new BasimProfileResponse().parseResponse("{3, \"stats-profile\", 0, \"{0, tprofile{(4096, 2)}}\"}"));
	}

	@Test
	void debugChannelAndMalformedLines() {
		BasimInfoDbgchnResponse r = new BasimInfoDbgchnResponse();
		// Unlike the counters and profile replies, this payload is a plain string, not a braced
		// list.
		assertTrue(r.parseResponse("{5, \"info-debug-channel\", 0, \"tcp://localhost:50001\"}"));
		assertEquals("tcp://localhost:50001", r.getDebugUrl());
		assertTrue(r.isOk());
		BasimCountersResponse bad = new BasimCountersResponse();
		// A plain-text line without reply braces must be rejected.
		assertFalse(bad.parseResponse("basim: unknown command"));
		// The leading flag is 2 here, where the passing counters line had 1, and the parser must
		// reject it.
		assertFalse(bad.parseResponse("{1, \"stats-counters\", 0, \"{2, 1, 1}\"}"));
		// -1 is the count reported by a response that has never parsed a line successfully.
		assertEquals(-1, bad.getInstructionCount());
	}

	@Test
	void simCfgIsReadAndWrittenBack(@TempDir Path dir) throws Exception {
		File in = dir.resolve("sim.cfg").toFile();
		// The template mixes a block comment, a trailing // comment, a hex number, a quoted string
		// and a bare word. So 0x1f must read as 31L, and the quoted value keeps its quotes.
		Files.writeString(in.toPath(), "/* template */\nsection cpu\n  ver = 0x1f // hex\n  name = \"ba22\"\n  mode = fast\nend\n");
		SimCfgDom dom = new SimCfgDom(in.getPath());
		assertEquals(31L, dom.get(dom.getSection("cpu"), "ver"));
		assertEquals("\"ba22\"", dom.get(dom.getSection("cpu"), "name"));
		dom.put(dom.getSection("cpu"), "ver", 7L);
		File out = dir.resolve("out.cfg").toFile();
		dom.writeSimCfg(out);
		SimCfgDom back = new SimCfgDom(out.getPath());
		assertEquals(7L, back.get(back.getSection("cpu"), "ver"));
		assertEquals("fast", back.get(back.getSection("cpu"), "mode"));
		// 3 matches the template's three key lines, so the rewrite neither duplicated ver nor
		// dropped a key.
		assertEquals(3, back.size());
	}

	@Test
	void readingASimCfgLeavesNoFileOpen(@TempDir Path dir) throws Exception {
		File cfg = dir.resolve("sim.cfg").toFile();
		Files.writeString(cfg.toPath(), "section cpu\n  ver = 1\nend\n");
		// /proc/self/fd lists this process's open descriptors, which makes the test Linux-only.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++)
			new SimCfgDom(cfg.getPath());
		// The margin of 10 leaves room for descriptors the JVM opens meanwhile. Twenty readings
		// that each leaked one descriptor would exceed it.
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}

	@Test
	void theTcpConsoleUrlIsTheOneWritten(@TempDir Path dir) throws Exception {
		File template = dir.resolve("sim.cfg").toFile();
		Files.writeString(template.toPath(), "section rs232_tcp\n  url = \"localhost:11111\"\nend\n");
		BasimConfigurator configurator = new BasimConfigurator(template);
		PuTTYConsole putty = new PuTTYConsole();
		putty.setConnectionTcp("localhost:12345");
		configurator.apply(new ConsoleConfig(true, putty));
		assertEquals("tcp://localhost:12345", configurator.getTCPConsoleUrl().toString());
	}
}
