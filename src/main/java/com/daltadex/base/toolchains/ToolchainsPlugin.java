package com.daltadex.base.toolchains;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;

/**
 * Locates the toolchains installed with the plug-in: the "toolchains" folder of the install root
 * (the bsn.sdk.root system property, else the platform install location).
 */
public class ToolchainsPlugin {

	/**
	 * @return the folder holding the internal toolchains, one sub-folder each.
	 * @throws IOException when there is no install root on disk.
	 */
	public static File getToolchainRoot() throws IOException {
		// A set bsn.sdk.root property wins over the platform install location; the tests switch
		// installs through it.
		String userRoot = System.getProperty("bsn.sdk.root"); //$NON-NLS-1$
		File root = null;
		if (userRoot != null) {
			root = new File(userRoot);
		} else {
			URL url = Platform.getInstallLocation().getURL();
			// Only a file: URL names a folder on disk. Any other protocol leaves root null and
			// ends in the IOException below.
			if ("file".equals(url.getProtocol())) //$NON-NLS-1$
				root = new File(url.getFile());
		}
		if (root == null || !root.isDirectory())
			throw new IOException("Toolchain install root not found: " + root); //$NON-NLS-1$
		// Only the install root has to exist; the toolchains folder under it is not checked here.
		return new File(root, "toolchains"); //$NON-NLS-1$
	}

	/**
	 * @return the folder of the files shared by all toolchains, such as the sim.cfg templates.
	 */
	public static File getCommonToolchainRoot() throws IOException {
		return new File(getToolchainRoot(), "common"); //$NON-NLS-1$
	}
}
