/*
 * Checks how BaMIRegisters splits the register names GDB lists into three groups. One test reads a
 * real debug session through RegisterJobs, using a project and launch configuration made once
 * before all tests. The others use Gdb, a GDBControl that answers every command with a fixed name
 * list, so the split can be traced register by register. groups() builds a fresh DSF session for
 * each call and ends the session and its executor whatever happens.
 */
package com.daltadex.base.registers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterGroupDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.gdb.service.GDBProcesses;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.cdt.dsf.mi.service.MIRegisters.MIRegisterDMC;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataListRegisterNamesInfo;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.daltadex.base.debug.BaMIRegisters;
import com.daltadex.base.debug.ElfFiles;
import com.daltadex.base.example.Example;
import com.daltadex.base.example.LaunchJobs;
import com.daltadex.base.example.ProjectJobs;
import com.daltadex.base.example.RegisterJobs;

/**
 * The register groups of a debug session: BaMIRegisters' three groups and the registers of GDB's
 * list that fall into each.
 */
class BaRegistersTest {

	@BeforeAll
	static void start() throws Exception {
		Example.startPlugin();
		Example.initializePreferences();
		ProjectJobs.newProject(new String[] { "new-project", "regproj", "Endianness:=little" });
		// Writes an ELF header as reg.elf in the project folder, so the launch configuration's
		// application exists.
		ElfFiles.header(new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "regproj/reg.elf"), 1);
		LaunchJobs.launchConfig("regproj", "regsim", Map.of("C/C++ Application:", "reg.elf"));
	}

	@AfterAll
	static void stop() throws Exception {
		Example.stopPlugin();
	}

	/** "name#number" of each register. */
	private static List<String> names(IRegisterDMContext[] registers) {
		// Each context is cast to MIRegisterDMC to read its name and number, so contexts of any
		// other type end the test with an exception.
		List<String> names = new ArrayList<String>();
		for (IRegisterDMContext r : registers)
			names.add(((MIRegisterDMC) r).getName() + "#" + ((MIRegisterDMC) r).getRegNo());
		return names;
	}

	@Test
	void aDebugSessionGivesTheThreeGroupsOfTheBaRegisters() throws Exception {
		Map<String, IRegisterDMContext[]> groups = RegisterJobs.registers("regsim");
		assertEquals(List.of("GPRs", "SPRs", "Exception registers"), new ArrayList<String>(groups.keySet()));
		// In the real list the general registers come first, numbered 0 to 31, so the last one is
		// r31 with number 31.
		assertEquals(32, groups.get("GPRs").length);
		assertEquals("r31#31", names(groups.get("GPRs")).get(31));
		// Numbering runs on without a gap across groups: the special registers take 32 to 37 and
		// the exception registers 38 to 40.
		assertEquals(List.of("pc#32", "npc#33", "ppc#34", "sr#35", "maclo#36", "machi#37"), names(groups.get("SPRs")));
		assertEquals(List.of("epcr#38", "eear#39", "esr#40"), names(groups.get("Exception registers")));
	}

	/** A GDB whose register list is given; it counts the commands it gets. */
	private static class Gdb extends GDBControl {
		private final String[] fNames;
		/**
		 * Counts queueCommand calls, so groups() can check that GDB was asked once for all groups
		 * and registers together.
		 */
		int commands;

		Gdb(DsfSession session, String... names) {
			super(session, null, new CommandFactory());
			fNames = names;
		}

		@Override
		@SuppressWarnings("unchecked")
		public <V> void queueCommand(ICommand<V> command, DataRequestMonitor<V> rm) {
			// Every command, whatever its kind, is answered at once with the fixed names as a
			// register-names reply.
			commands++;
			rm.setData((V) new MIDataListRegisterNamesInfo(fNames));
			rm.done();
		}
	}

	/**
	 * @return the registers BaMIRegisters puts into each group (in its order) when GDB lists the
	 *         names; GDB is asked once
	 */
	private static List<IRegisterDMContext[]> groups(String... names) throws Exception {
		DefaultDsfExecutor executor = new DefaultDsfExecutor("test");
		DsfSession session = DsfSession.startSession(executor, "test");
		try {
			Gdb gdb = new Gdb(session, names);
			BaMIRegisters service = new BaMIRegisters(session);
			// The control is initialized before the service, and each query waits on its request
			// monitor before the next step runs.
			RegisterJobs.<Object>query(session, (t, rm) -> gdb.initialize(rm));
			RegisterJobs.<Object>query(session, (t, rm) -> service.initialize(rm));
			// The register groups are requested for the container context of thread group i1.
			IDMContext container = new GDBProcesses(session).createContainerContextFromGroupId(gdb.getContext(), "i1");
			List<IRegisterDMContext[]> groups = new ArrayList<IRegisterDMContext[]>();
			for (IRegisterGroupDMContext group : RegisterJobs.<IRegisterGroupDMContext[]>query(session, (t, rm) -> service.getRegisterGroups(container, rm)))
				groups.add(RegisterJobs.<IRegisterDMContext[]>query(session, (t, rm) -> service.getRegisters(group, rm)));
			// Asking for all groups and all their registers costs one command, so the name list is
			// fetched once and reused.
			assertEquals(1, gdb.commands);
			return groups;
		} finally {
			DsfSession.endSession(session);
			executor.shutdown();
		}
	}

	@Test
	void groupsSplitGdbsListAtPcAndEpcrAndKeepEachRegistersNumberInIt() throws Exception {
		// PC is at index 3 and EPCR at index 5. Names before PC go to the first group, PC up to
		// EPCR to the second, and the rest to the third. The empty name at index 1 is dropped, yet
		// r2 keeps number 2, so a register's number is its index in GDB's list.
		List<IRegisterDMContext[]> groups = groups("r0", "", "r2", "PC", "sr", "EPCR", "esr");
		assertEquals(List.of("r0#0", "r2#2"), names(groups.get(0)));
		assertEquals(List.of("PC#3", "sr#4"), names(groups.get(1)));
		assertEquals(List.of("EPCR#5", "esr#6"), names(groups.get(2)));
	}

	@Test
	void anEmptyListGivesNoRegistersInAnyGroup() throws Exception {
		// With no names all three groups still exist, but getRegisters gives null for each of
		// them, not an empty array.
		List<IRegisterDMContext[]> groups = groups();
		assertEquals(3, groups.size());
		for (IRegisterDMContext[] registers : groups)
			assertNull(registers);
	}
}
