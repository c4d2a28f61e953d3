/*
 * Checks that the new-project job leaves a project with the plugin's nature, the chosen CPU model
 * and endianness in its stored system configuration, and tool options that match that
 * configuration. The plugin is started once before the test and stopped once after it, so the job
 * runs with the plugin active.
 */
package com.daltadex.base.newwizardpages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.cdt.ui.newui.CDTPropertyManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.daltadex.base.IDHelper;
import com.daltadex.base.config.ProjectPropertiesProxy;
import com.daltadex.base.config.ToolConfigHelper;
import com.daltadex.base.config.system.SystemConfig;
import com.daltadex.base.example.Example;
import com.daltadex.base.example.ProjectJobs;

/**
 * The new-project job: the wizard's Finish runs PlatformConfigNWP's operation.
 */
class PlatformConfigNWPTest {

	@BeforeAll
	static void start() throws Exception {
		Example.startPlugin();
	}

	@AfterAll
	static void stop() throws Exception {
		Example.stopPlugin();
	}

	@Test
	void aNewProjectGetsTheNatureTheTargetAndTheToolOptionsStored() throws Exception {
		// System.nanoTime() in the name keeps each run from reusing a project name. The last two
		// strings each pair a field with the value the job gives it.
		IProject project = ProjectJobs.newProject(new String[] { "new-project", "nwp" + System.nanoTime(), "Target CPU=Beyond BA25", "Endianness:=little" });
		assertTrue(project.getDescription().hasNature(IDHelper.BEYOND_NATURE_ID));
		SystemConfig target = new ProjectPropertiesProxy(project).getSystemConfig();
		// The setting chosen was Beyond BA25, yet the stored model reads BA25, so the check is on
		// the model's own string form.
		assertEquals("BA25", target.getPrimaryCPU().getModel().toString());
		assertEquals("little", target.getPrimaryCPU().getEndianness().toString());
		// In page mode the tool options are read back from what the project stores.
		assertTrue(new ToolConfigHelper(project, (IWorkbenchPropertyPage) null).verifyToolOptions(target));
		// Drops what the CDT property manager still holds from the page-mode read above, so it
		// does not carry into later tests.
		CDTPropertyManager.performCancel(null);
	}
}
