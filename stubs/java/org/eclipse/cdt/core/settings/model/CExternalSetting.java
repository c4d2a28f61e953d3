// Stand-in for the Eclipse/CDT host API: settings (include paths, macros...) a provider contributes to a configuration.
package org.eclipse.cdt.core.settings.model;

public final class CExternalSetting {
}
