package com.daltadex.base.tool.basim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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
		assertTrue(r.parseResponse("{3, \"stats-profile\", 0, \"{0, tprofile{(4096, 2, 5), (4100, 1, 3)}}\"}"));
		TraceProfileData p = r.getProfile();
		assertFalse(p.isFinal());
		assertEquals(2, p.getEntries().size());
		assertEquals(4100, p.getEntries().get(1).getAddress());
		assertEquals(3, p.getEntries().get(1).getCycleCount());
		assertFalse(new BasimProfileResponse().parseResponse("{3, \"stats-profile\", 0, \"{0, tprofile{(4096, 2)}}\"}"));
	}

	@Test
	void debugChannelAndMalformedLines() {
		BasimInfoDbgchnResponse r = new BasimInfoDbgchnResponse();
		assertTrue(r.parseResponse("{5, \"info-debug-channel\", 0, \"tcp://localhost:50001\"}"));
		assertEquals("tcp://localhost:50001", r.getDebugUrl());
		assertTrue(r.isOk());
		BasimCountersResponse bad = new BasimCountersResponse();
		assertFalse(bad.parseResponse("basim: unknown command"));
		assertFalse(bad.parseResponse("{1, \"stats-counters\", 0, \"{2, 1, 1}\"}"));
		assertEquals(-1, bad.getInstructionCount());
	}

	@Test
	void simCfgIsReadAndWrittenBack(@TempDir Path dir) throws Exception {
		File in = dir.resolve("sim.cfg").toFile();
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
		assertEquals(3, back.size());
	}
}
