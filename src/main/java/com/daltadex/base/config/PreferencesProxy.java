package com.daltadex.base.config;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.config.system.CPUConfig;
import com.daltadex.base.config.system.SystemConfig;
import com.daltadex.base.info.hw.cpu.CPUFactory;
import com.daltadex.base.info.hw.endianness.EndiannessFactory;
import com.daltadex.base.info.toolchain.Toolchain;
import com.daltadex.base.info.toolchain.ToolchainFactory;
import com.daltadex.base.preferences.PreferenceConstants;
import com.daltadex.base.tool.DetectedToolchain;
import com.daltadex.base.tool.ToolchainDetector;
import com.daltadex.base.tool.tools.Tool;
import com.daltadex.base.tool.tools.ToolID;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Static access to workspace-wide plug-in preferences and to toolchain detection driven by them.
 */
public class PreferencesProxy {
	public static boolean usesInternalToolchain(Toolchain toolchain) {
		String projectUsesInternalToolchains = getPreference(PreferenceConstants
				.GetToolchainInternalKey(toolchain));
		// Any value other than "false", including an empty or unset one, counts as using the
		// internal toolchain.
		return !projectUsesInternalToolchains.equals(Boolean.FALSE.toString());
	}

	/**
	 * Gets a specified preference
	 * 
	 * @param name
	 *            The name of the preference, ideally from PreferenceConstants
	 * @return The value of the preference, or an empty string if it wasn't
	 *         found
	 */
	public static String getPreference(String name) {
		// Throws NullPointerException when the plug-in is not started.
		IPreferenceStore store = BASEPlugin.getDefault().getPreferenceStore();
		// IPreferenceStore.getString returns an empty string, not null, for an unset key.
		return store.getString(name);
	}

	/**
	 * Sets a specified preference
	 * 
	 * @param name
	 *            The name of the preference, usually from PreferenceConstants,
	 *            but can be anything
	 * @param value
	 *            The value to set the preference to
	 */
	public static void setPreference(String name, String value) {
		IPreferenceStore store = BASEPlugin.getDefault().getPreferenceStore();
		store.setValue(name, value);
	}

	/**
	 * Builds the system configuration from the plugin preferences.
	 */
	public static SystemConfig getDefaultSystemConfig() {
		SystemConfig config = new SystemConfig();
		config.addCPU(getCPUConfig());
		return config;
	}

	/**
	 * Model without endianness gives a CPU with only a model; no model, even with endianness set,
	 * gives the no-argument CPUConfig.
	 */
	private static CPUConfig getCPUConfig() {
		String model = getPreference("cpu");
		String endianness = getPreference("endianness");
		if (model == null || model.isEmpty() || endianness == null
				|| endianness.isEmpty()) {
			if (model != null && !model.isEmpty()) {
				return new CPUConfig(CPUFactory.create(model));
			} else {
				return new CPUConfig();
			}
		} else {
			return new CPUConfig(CPUFactory.create(model),
					EndiannessFactory.create(endianness));
		}
	}

	/**
	 * @return The target toolchain set by the plugin preference. Might not be
	 *         the default
	 */
	public static Toolchain getDefaultToolchainTarget() {
		String toolchainTargetId = getPreference("toolchain.target");
		return idToToolchain(toolchainTargetId);
	}

	/**
	 * Converts a toolchain target ID string into the corresponding Toolchain
	 * object. If there is an error, it returns the default toolchain target.
	 * 
	 * @param toolchainId
	 *            The ID of the toolchain
	 * @return The Toolchain info
	 */
	public static Toolchain idToToolchain(String toolchainId) {
		// An unknown or empty ID falls back to the default toolchain, so the result is not null
		// unless createDefault returns null.
		Toolchain toolchain = ToolchainFactory.create(toolchainId);
		if (toolchain == null) {
			toolchain = ToolchainFactory.createDefault();
		}
		return toolchain;
	}

	/**
	 * Detects the toolchain info
	 * 
	 * @return The information on the toolchain
	 */
	public static DetectedToolchain getToolchainInfo(Toolchain target) {
		ToolchainDetector tdt = new ToolchainDetector();
		// An IOException from internal detection is logged and detection goes on with the external
		// root.
		if (usesInternalToolchain(target)) {
			try {
				return tdt.detectInternalToolchain(target);
			} catch (IOException e) {
				// Fall back to the external toolchain
				BASEPlugin.logError("Error detecting internal toolchain", e);
			}
		}
		File toolchainsRoot = getExternalToolchainsRoot(target);
		return tdt.detectExternalToolchain(target, toolchainsRoot);
	}

	/**
	 * Gets information about a specified tool
	 * 
	 * @param toolId
	 *            The ToolID of the tool
	 * @param getVersion
	 *            Whether the version has to be included or not
	 * @return Information on the tool
	 * @throws IOException
	 *             Is thrown if the detection has failed
	 */
	public static Tool getToolInfo(ToolID toolId, Toolchain target,
			boolean getVersion) throws IOException {
		ToolchainDetector tdt = new ToolchainDetector();
		// Unlike getToolchainInfo, an internal tool failure is rethrown rather than falling back
		// to the external toolchain.
		if (usesInternalToolchain(target)) {
			try {
				return tdt.detectInternalTool(toolId, target, getVersion);
			} catch (IOException e) {
				BASEPlugin.logError("Error detecting internal tool", e);
				throw e;
			}
		}
		File toolchainsRoot = getExternalToolchainsRoot(target);
		return tdt.detectExternalTool(toolId, target, toolchainsRoot,
				getVersion);
	}

	/**
	 * Gets the external toolchains path, if it has been set
	 * 
	 * @return The path to the toolchains, or null if the path isn't set
	 */
	private static File getExternalToolchainsRoot(Toolchain target) {
		File toolchainsRoot = null;
		String toolchainPath = getExternalToolchainPath(target);
		// A path of only spaces counts as unset and yields null.
		if (!toolchainPath.trim().isEmpty()) {
			toolchainsRoot = new File(toolchainPath);
		}
		return toolchainsRoot;
	}

	/**
	 * Gets the path to the main directory of the external toolchain
	 * 
	 * @return The path to the external toolchain, or an empty string if the
	 *         path isn't set
	 */
	private static String getExternalToolchainPath(Toolchain toolchain) {
		return getPreference(PreferenceConstants
				.GetToolchainPathKey(toolchain));
	}

}
