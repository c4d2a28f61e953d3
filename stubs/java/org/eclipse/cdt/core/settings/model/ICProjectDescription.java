// Stand-in for the Eclipse/CDT host API: a project's C/C++ settings: its configurations.
package org.eclipse.cdt.core.settings.model;

public interface ICProjectDescription {
	ICConfigurationDescription[] getConfigurations();
}
