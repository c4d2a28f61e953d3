/*
 * Checks that the toolchain's environment supplier puts the SDK's ba-elf/bin folder into PATH for
 * a build of a new project. It also checks that the supplier prepends to PATH rather than
 * replacing it. The SDK location comes from the bsn.sdk.root system property.
 */
package com.daltadex.base.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.daltadex.base.example.Example;
import com.daltadex.base.example.ProjectJobs;

/**
 * The build-env job: what the tool-chain's environment supplier gives a build of the project.
 */
class EnvVarSupplierTest {

	@BeforeAll
	static void start() throws Exception {
		Example.startPlugin();
	}

	@AfterAll
	static void stop() throws Exception {
		Example.stopPlugin();
	}

	@Test
	void thePathOfTheBuildStartsWithTheToolchainsDirectories() throws Exception {
		IProject project = ProjectJobs.newProject(new String[] { "new-project", "env" + System.nanoTime() });
		// The first configuration of the new managed project is used, and PATH is asked for with
		// null as the environment provider.
		IConfiguration config = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations()[0];
		IBuildEnvironmentVariable path = config.getToolChain().getEnvironmentVariableSupplier().getVariable("PATH", config, null);
		assertEquals(IBuildEnvironmentVariable.ENVVAR_PREPEND, path.getOperation());
		String bin = new File(System.getProperty("bsn.sdk.root"), "toolchains/ba-elf/bin").getAbsolutePath();
		assertTrue(path.getValue().contains(bin), path.getValue());
	}
}
