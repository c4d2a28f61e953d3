/*
 * Acts as a CDT external settings provider that contributes no settings for any project or
 * configuration.
 */
package com.daltadex.base.tool;

import org.eclipse.cdt.core.settings.model.CExternalSetting;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.extension.CExternalSettingProvider;
import org.eclipse.core.resources.IProject;

/**
 * Provider of project-specific external settings; currently supplies none.
 */
public class ExternalSettingsProvider extends CExternalSettingProvider {
    /*
     * (non-Javadoc)
     * @see org.eclipse.cdt.core.settings.model.extension.CExternalSettingProvider#getSettings(org.eclipse.core.resources.IProject,
     * org.eclipse.cdt.core.settings.model.ICConfigurationDescription)
     */
    @Override
    public CExternalSetting[] getSettings(IProject project, ICConfigurationDescription cfg) {
       // The project and configuration are not examined, and null is returned on every call.
       return null;
    }

}
