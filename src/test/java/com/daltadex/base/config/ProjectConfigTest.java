/*
 * Starts the plug-in and its preferences once for all tests, then builds fresh workspace projects
 * with chosen nature ids to check four behaviours. The add-nature job gives a C project
 * IDHelper.BEYOND_NATURE_ID. AddNatureAction is enabled only for a selection made up of C projects
 * that lack that nature. ToolConfigHelper.verifyToolOptions accepts a big-endian project only for
 * the matching CPU and byte order. ProjectPropertiesProxy reads the workspace preference until a
 * system config of its own has been flushed. Project names carry System.nanoTime, so no test sees
 * another test's project.
 */
package com.daltadex.base.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.daltadex.base.IDHelper;
import com.daltadex.base.config.system.CPUConfig;
import com.daltadex.base.config.system.SystemConfig;
import com.daltadex.base.example.Example;
import com.daltadex.base.example.ProjectJobs;
import com.daltadex.base.info.hw.cpu.BA14;
import com.daltadex.base.info.hw.cpu.BA21;
import com.daltadex.base.info.hw.cpu.BA22;
import com.daltadex.base.info.hw.endianness.BigEndian;
import com.daltadex.base.info.hw.endianness.LittleEndian;

/**
 * The add-nature job, AddNatureAction's enablement, the tool option check and the project
 * properties' fall-back to the workspace.
 */
class ProjectConfigTest {
	/**
	 * CDT's C project nature id, given to the projects that should count as C projects.
	 */
	private static final String C_NATURE = "org.eclipse.cdt.core.cnature";

	@BeforeAll
	static void start() throws Exception {
		Example.startPlugin();
		Example.initializePreferences();
	}

	@AfterAll
	static void stop() throws Exception {
		Example.stopPlugin();
	}

	/**
	 * Every call gets a new project, because the name has System.nanoTime appended; the location
	 * folder is made on disk first, then the description gets exactly the given natures, or none
	 * when called without arguments.
	 */
	private static IProject project(String... natures) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("cfg" + System.nanoTime());
		project.getLocation().toFile().mkdirs();
		IProjectDescription description = project.getDescription();
		description.setNatureIds(natures);
		project.setDescription(description, null);
		return project;
	}

	private static boolean enabled(IProject... projects) {
		// An empty Action subclass receives the enabled state that selectionChanged sets, and the
		// helper returns that state.
		Action action = new Action() {
		};
		new AddNatureAction().selectionChanged(action, new StructuredSelection(projects));
		return action.isEnabled();
	}

	/**
	 * A system config holding just the one CPU, in the form verifyToolOptions and setSystemConfig
	 * take.
	 */
	private static SystemConfig target(CPUConfig cpu) {
		SystemConfig config = new SystemConfig();
		config.addCPU(cpu);
		return config;
	}

	@Test
	void addNatureGivesACProjectTheBeyondNature() throws Exception {
		IProject project = project(C_NATURE);
		ProjectJobs.addNature(new String[] { "add-nature", project.getName() });
		assertTrue(project.getDescription().hasNature(IDHelper.BEYOND_NATURE_ID));
	}

	@Test
	void theActionIsOnlyEnabledForCProjectsThatLackTheNature() throws Exception {
		IProject c = project(C_NATURE);
		assertTrue(enabled(c));
		assertFalse(enabled(project()));
		// A mixed selection is refused even though the C project alone enables the action.
		assertFalse(enabled(c, project()));
		assertFalse(enabled(project(C_NATURE, IDHelper.BEYOND_NATURE_ID)));
		// A handle to a project that was never created in the workspace also leaves the action
		// disabled.
		assertFalse(enabled(ResourcesPlugin.getWorkspace().getRoot().getProject("missing" + System.nanoTime())));
	}

	@Test
	void toolOptionsOfAnotherEndiannessOrIsaDoNotMatch() throws Exception {
		// The project is created with Endianness:=big; a BA22 big-endian target matches, and
		// changing only the byte order or only the CPU model makes verifyToolOptions return false.
		IProject project = ProjectJobs.newProject(new String[] { "new-project", "opt" + System.nanoTime(), "Endianness:=big" });
		ToolConfigHelper helper = new ToolConfigHelper(project);
		assertTrue(helper.verifyToolOptions(target(new CPUConfig(new BA22(), new BigEndian()))));
		assertFalse(helper.verifyToolOptions(target(new CPUConfig(new BA22(), new LittleEndian()))));
		assertFalse(helper.verifyToolOptions(target(new CPUConfig(new BA14(), new BigEndian()))));
	}

	@Test
	void anUnsetProjectPropertyIsTheWorkspaceOne() throws Exception {
		ProjectPropertiesProxy ppp = new ProjectPropertiesProxy(project(C_NATURE));
		// The workspace preference that the project falls back to while it has no system config of
		// its own.
		PreferencesProxy.setPreference("com.beyonsdemi.target.cpu.model", "BA25");
		try {
			assertEquals("BA25", ppp.getSystemConfig().getPrimaryCPU().getModel().toString());
			ppp.setSystemConfig(target(new CPUConfig(new BA21(), new BigEndian())));
			// After the flush the project's own BA21 config wins over the workspace BA25.
			ppp.flush();
			assertEquals("BA21", ppp.getSystemConfig().getPrimaryCPU().getModel().toString());
		} finally {
			// Resetting the preference to empty in finally keeps BA25 from reaching other tests.
			PreferencesProxy.setPreference("com.beyonsdemi.target.cpu.model", "");
		}
	}
}
