// Stand-in for the Eclipse/CDT host API: the C/C++ settings of one configuration of a project.
package org.eclipse.cdt.core.settings.model;

public interface ICConfigurationDescription {
}
