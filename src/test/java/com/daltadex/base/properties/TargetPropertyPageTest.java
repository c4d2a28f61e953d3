/*
 * Checks that changing a project's endianness through the properties job reaches both the stored
 * system configuration and the tool options. The project is created big-endian, so setting little
 * is a real change. ToolConfigHelper, built from the project alone, then confirms the tool options
 * agree with the new configuration.
 */
package com.daltadex.base.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.daltadex.base.config.ProjectPropertiesProxy;
import com.daltadex.base.config.ToolConfigHelper;
import com.daltadex.base.config.system.SystemConfig;
import com.daltadex.base.example.Example;
import com.daltadex.base.example.ProjectJobs;

/**
 * The properties job: a change on TargetPropertyPage, with the tool options promoted to follow it.
 */
class TargetPropertyPageTest {

	@BeforeAll
	static void start() throws Exception {
		Example.startPlugin();
	}

	@AfterAll
	static void stop() throws Exception {
		Example.stopPlugin();
	}

	@Test
	void aChangedEndiannessReachesThePropertiesAndTheToolOptions() throws Exception {
		IProject project = ProjectJobs.newProject(new String[] { "new-project", "tpp" + System.nanoTime(), "Endianness:=big" });
		// The job opens the properties of the project named by the second string and sets the
		// named field to the given value.
		ProjectJobs.properties(new String[] { "properties", project.getName(), "Endianness:=little" });
		SystemConfig target = new ProjectPropertiesProxy(project).getSystemConfig();
		assertEquals("little", target.getPrimaryCPU().getEndianness().toString());
		assertTrue(new ToolConfigHelper(project).verifyToolOptions(target));
	}
}
