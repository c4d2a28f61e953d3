/*
 * Checks that the plug-in's session data manager exists only while the plug-in is started: reading
 * it throws NullPointerException before Example.startPlugin and again after Example.stopPlugin,
 * and in between getDefault returns the very object startPlugin gave.
 */
package com.daltadex.base;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.daltadex.base.example.Example;

/**
 * The start: the host starts the plug-in through its manifest's activator.
 */
class BASEPluginTest {

	@Test
	void theSessionDataManagerLivesWhileThePluginIsStarted() throws Exception {
		assertThrows(NullPointerException.class, BASEPlugin::getSessionDataManager);
		Object plugin = Example.startPlugin();
		try {
			assertSame(plugin, BASEPlugin.getDefault());
			assertNotNull(BASEPlugin.getSessionDataManager());
		} finally {
			// Stopping in finally leaves no started plug-in behind for later tests, even when an
			// assertion inside the try fails.
			Example.stopPlugin();
		}
		assertThrows(NullPointerException.class, BASEPlugin::getSessionDataManager);
	}
}
