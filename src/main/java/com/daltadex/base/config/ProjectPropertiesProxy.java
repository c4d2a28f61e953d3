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
import com.daltadex.base.tool.tools.Tool;
import com.daltadex.base.tool.tools.ToolID;

import java.io.IOException;
import java.util.HashMap;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Reads and writes settings for one project, either from its project scope or from the workspace
 * preferences; one cached instance per project.
 */
public class ProjectPropertiesProxy {
	/**
	 * The project whose properties are accessed
	 */
	protected IProject project = null;
	/**
	 * The launch configuration, if the proxy was created from one
	 */
	protected ILaunchConfiguration configuration = null;
	private boolean writesNotFlushed = false;

	/**
	 * Static cache, never emptied, keyed by project; the first proxy made for a project is reused
	 * for later callers, whichever constructor made it.
	 */
	private static HashMap<IProject, ProjectPropertiesProxy> ppMap = new HashMap<IProject, ProjectPropertiesProxy>();

	/**
	 * Constructor for active project initialisation
	 */
	public ProjectPropertiesProxy(IProject project) {
		this.project = project;
		// No need for configuration, it defaults to null
	}

	/**
	 * Constructor for launch configurations
	 */
	public ProjectPropertiesProxy(ILaunchConfiguration launchConfig) {
		configuration = launchConfig;
		ICProject cProject = null;
		try {
			// On failure the error is logged and project stays null, so later project-scope access
			// works on a null project.
			cProject = CDebugUtils.verifyCProject(launchConfig);
		} catch (CoreException e) {
			BASEPlugin.logError(e);
		}
		if (cProject != null) {
			project = cProject.getProject();
		}
	}

	/**
	 * Gets an instance of the project properties proxy for a specified project
	 * 
	 * @param project
	 *            The project to get the proxy from
	 */
	public static ProjectPropertiesProxy getProxy(IProject project) {
		if (ppMap.get(project) == null) {
			ppMap.put(project, new ProjectPropertiesProxy(project));
		}
		return ppMap.get(project);
	}

	/**
	 * Gets an instance of the project properties proxy for the project
	 * associated with a specified launch configuration
	 * 
	 * @param config
	 *            The launch configuration that is associated to the desired
	 *            project
	 */
	public static ProjectPropertiesProxy getProxy(ILaunchConfiguration config) {
		ICProject cProject = null;
		IProject project = null;
		try {
			cProject = CDebugUtils.verifyCProject(config);
			// A null result from verifyCProject would raise NullPointerException here, which is
			// not caught.
			project = cProject.getProject();
		} catch (CoreException e) {
			BASEPlugin.logError(e);
			return null;
		}
		// A proxy already made from the project keeps a null configuration even when requested
		// through a launch configuration.
		if (ppMap.get(project) == null) {
			ppMap.put(project, new ProjectPropertiesProxy(config));
		}
		return ppMap.get(project);
	}

	@Override
	protected void finalize() {
		// Project-scope writes are kept only after flush; this logs when a proxy is collected with
		// writes pending.
		if (writesNotFlushed) {
			// this should not happen i.e. usually everybody should call close
			// method on their own
			BASEPlugin
					.logError("ProjectPropertiesProxy.finalize(): unflushed changes!");
		}
	}


	protected IPreferenceStore getProjectStore()
	{
	  ProjectScope projectScope = new ProjectScope( project );
	  ScopedPreferenceStore scopedStore = new ScopedPreferenceStore(projectScope, BASEPlugin.getPluginID());
	  // Project scope is searched first, then instance scope, so unset project values read the
	  // workspace value.
	  scopedStore.setSearchContexts( new IScopeContext[] {
	    projectScope, InstanceScope.INSTANCE } );
	  return scopedStore;
	}

	protected String getProperty(String name) {
		String result = null;
		// Toolchain path and internal-flag keys are read from the workspace preferences; all
		// others from the project store.
		if(isSettingProjectSpecific(name))
		{
	    IPreferenceStore store = getProjectStore();
	    result = store.getString(name);
		} else
		{
			result = PreferencesProxy.getPreference(name);
		}
		return result;
	}

	protected void setProperty(String name, String value) {
		if(isSettingProjectSpecific(name))
		{
	    IPreferenceStore store = getProjectStore();
	    store.setValue(name, value);
	    // Marks the project node as needing flush; workspace writes below do not set this flag.
	    writesNotFlushed = true;
		} else
		{
			PreferencesProxy.setPreference(name, value);
		}
	}
	
	public void flush()
	{
		ProjectScope ps = new ProjectScope(project);
		IEclipsePreferences projectNode = ps.getNode(BASEPlugin.getPluginID());
		try {
			projectNode.flush();
			// The flag is cleared only on success, so a failed flush still reports in finalize.
			writesNotFlushed = false;
		} catch (BackingStoreException e) {
			BASEPlugin.logError("ProjectPropertiesProxy flush failed.", e);
			e.printStackTrace();
		}
	}

	public void close() {
		flush();
	}
	
	/**
	 * Toolchain path and internal-toolchain settings are workspace-wide; all
	 * other settings are stored per project.
	 */
	protected boolean isSettingProjectSpecific(String setting)
	{
		// Checks every known toolchain, so the cost grows with the number of toolchains on each
		// get or set.
		for(Toolchain t: ToolchainFactory.createAll())
		{
			if(setting.equals(PreferenceConstants.GetToolchainPathKey(t)))
			{
				return false;
			} else
			if(setting.equals(PreferenceConstants.GetToolchainInternalKey(t)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Gets the target BA toolchain that is used in the project
	 */
	public Toolchain getToolchainTarget() {
		// An unset value reads as empty, which idToToolchain maps to the default toolchain.
		String toolchainTargetId = getProperty("com.daltadex.toolchain.target");
		return PreferencesProxy.idToToolchain(toolchainTargetId);
	}

	/**
	 * Sets the toolchain target to be used in the project
	 */
	public void setToolchainTarget(Toolchain target) {
		setProperty("com.daltadex.toolchain.target", target.toString());
	}

	public DetectedToolchain getToolchainInfo() {
		return PreferencesProxy.getToolchainInfo(getToolchainTarget());
	}

	public Tool getToolInfo(ToolID toolId, boolean getVersion)
			throws IOException {
		return PreferencesProxy.getToolInfo(toolId, getToolchainTarget(),
				getVersion);
	}

	/**
	 * Information about the system that this project is being developed for.
	 * 
	 * @return The system configuration
	 */
	public SystemConfig getSystemConfig() {
		SystemConfig config = new SystemConfig();
		config.addCPU(getCPUConfig());
		return config;
	}

	private CPUConfig getCPUConfig() {
		// This key must stay identical to the one written in setSystemConfig, or the stored model
		// is not found.
		String model = getProperty("com.beyonsdemi.target.cpu.model");
		String endianness = getProperty("com.daltadex.target.cpu.endianness");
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
	 * Sets the system configuration information.
	 * 
	 * @param config
	 *            The system configuration
	 */
	public void setSystemConfig(SystemConfig config) {
		CPUConfig cpu = config.getPrimaryCPU();
		// Throws NullPointerException if the config has no primary CPU or the CPU has no model or
		// endianness.
		setProperty("com.beyonsdemi.target.cpu.model", cpu.getModel().toString());
		setProperty("com.daltadex.target.cpu.endianness", cpu.getEndianness()
				.toString());
	}

}
