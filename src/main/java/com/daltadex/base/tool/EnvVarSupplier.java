/*
 * Supplies four build environment variables to CDT managed builds. PATH gets the project's
 * detected tool directories prepended, and GCC_EXEC_PREFIX is removed. SDK_BASE_VAR_NAME and
 * SDK_VAR_NAME are set only when the project's launch preference node has "setstack" enabled; both
 * take their value from its "stack" entry. The project is reached through each configuration's
 * managed project, and the lookups are repeated on every call.
 */
package com.daltadex.base.tool;

import com.daltadex.base.config.ProjectPropertiesProxy;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;

/**
 * Provides build environment variables for projects.
 */
public class EnvVarSupplier implements IConfigurationEnvironmentVariableSupplier {

    public static final String PATH_VAR_NAME = "PATH"; //$NON-NLS-1$
    public static final String EXECPREFIX_VAR_NAME = "GCC_EXEC_PREFIX"; //$NON-NLS-1$
    public static final String SDK_BASE_VAR_NAME = "SDK_BASE_DIR"; //$NON-NLS-1$
    public static final String SDK_VAR_NAME = "JENNIC_SDK"; //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * @see org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableSupplier#getVariable(java.lang.String, org.eclipse.cdt.managedbuilder.core.IConfiguration, org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider)
     */
    @Override
    public IBuildEnvironmentVariable getVariable(String variableName, IConfiguration configuration, IEnvironmentVariableProvider provider) {
        // Names are matched case-insensitively, so "path" or "Path" also resolves to PATH; any
        // name other than the four constants yields null.
        if (variableName.equalsIgnoreCase(PATH_VAR_NAME)) {
            return getPathVariable(configuration);
        }
        if (variableName.equalsIgnoreCase(EXECPREFIX_VAR_NAME)) {
            return getExecPrefixVariable();
        }
        if (variableName.equalsIgnoreCase(SDK_BASE_VAR_NAME)) {
            return getSdkBaseVariable(configuration);
        }
        if (variableName.equalsIgnoreCase(SDK_VAR_NAME)) {
            return getSdkVariable(configuration);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableSupplier#getVariables(org.eclipse.cdt.managedbuilder.core.IConfiguration,
     * org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider)
     */
    @Override
    public IBuildEnvironmentVariable[] getVariables(IConfiguration configuration, IEnvironmentVariableProvider provider) {
        // All four variables are computed on every call, even though only the PATH result decides
        // what is returned.
        IBuildEnvironmentVariable path = getPathVariable(configuration);
        IBuildEnvironmentVariable execPrefix =  getExecPrefixVariable();
        IBuildEnvironmentVariable sdkBase = getSdkBaseVariable(configuration);
        IBuildEnvironmentVariable sdk = getSdkVariable(configuration);
        // When PATH is null the whole array is null. Otherwise the array can still hold null
        // entries for the two SDK variables when their preference is off or the stack directory is
        // missing.
        if (path != null) {
            return new IBuildEnvironmentVariable[] {path, execPrefix, sdkBase, sdk};
        }
        return null;
    }

    private static IBuildEnvironmentVariable getPathVariable(IConfiguration configuration) {
        // The cast assumes the managed project's owner is an IProject.
        final IManagedProject managedProject = configuration.getManagedProject();
        final IProject project = (IProject)managedProject.getOwner();
        final ProjectPropertiesProxy ppp = new ProjectPropertiesProxy(project);
        final DetectedToolchain toolchain = ppp.getToolchainInfo();
        if (toolchain.getToolPaths() != null) {
            // The platform path separator, or ':' if the property is absent, matches the separator
            // getToolPaths uses to join directories, so the prepended value splits into the same
            // entries.
            String separator = System.getProperty("path.separator", ":");  //$NON-NLS-1$ //$NON-NLS-2$
            // Prepending puts the toolchain directories ahead of the existing PATH entries, so
            // these tools are found before same-named executables elsewhere.
            return new BuildEnvVar(PATH_VAR_NAME, toolchain.getToolPaths(), 
                    BuildEnvVar.ENVVAR_PREPEND, separator);
        }
        return null;
    }

    // Removes GCC_EXEC_PREFIX from the build environment.
    private static IBuildEnvironmentVariable getExecPrefixVariable() {
        // Only the name and the remove operation matter here, so the value and delimiter are null.
        return new BuildEnvVar(EXECPREFIX_VAR_NAME, null, BuildEnvVar.ENVVAR_REMOVE, null);
    }

    private static IBuildEnvironmentVariable getSdkBaseVariable(IConfiguration configuration) {
        // The root comes from the "bsn.sdk.root" system property or a file-protocol install
        // location, and otherwise is null. In that case new File(null, "sdk") is just the relative
        // path sdk.
        File root = ToolchainDetector.getInstallRoot();
        final IManagedProject managedProject = configuration.getManagedProject();
        final IProject project = (IProject)managedProject.getOwner();
        final IScopeContext projectScope = new ProjectScope(project);
        IEclipsePreferences projectNode = projectScope.getNode("com.nxp.bsn.launch"); //$NON-NLS-1$
        File sdk = new File(root, "sdk");  //$NON-NLS-1$

        // "setstack" defaults to false, so nothing is supplied unless the preference was stored as
        // true.
        if (projectNode.getBoolean("setstack", false)) { //$NON-NLS-1$
            File stack = new File(sdk, projectNode.get("stack", ""));  //$NON-NLS-1$ //$NON-NLS-2$
            // The variable is set only when the resolved stack directory exists. For example, root
            // /opt/inst with stack "S1" gives /opt/inst/sdk/S1.
            if (stack.isDirectory()) {
                return new BuildEnvVar(SDK_BASE_VAR_NAME, stack.getAbsolutePath(), 
                        BuildEnvVar.ENVVAR_REPLACE, null);
            }
        }
        return null;
    }

    private static IBuildEnvironmentVariable getSdkVariable(IConfiguration configuration) {
        final IManagedProject managedProject = configuration.getManagedProject();
        final IProject project = (IProject)managedProject.getOwner();
        final IScopeContext projectScope = new ProjectScope(project);
        IEclipsePreferences projectNode = projectScope.getNode("com.nxp.bsn.launch"); //$NON-NLS-1$
        // Unlike SDK_BASE_VAR_NAME, this variable gets the raw "stack" preference string rather
        // than a resolved path, and nothing checks that the directory exists.
        if (projectNode.getBoolean("setstack", false)) { //$NON-NLS-1$
            return new BuildEnvVar(SDK_VAR_NAME, 
                    projectNode.get("stack", ""),   //$NON-NLS-1$ //$NON-NLS-2$
                    BuildEnvVar.ENVVAR_REPLACE, null);
        }
        return null;
    }

}
