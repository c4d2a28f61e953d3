// Stand-in for the Eclipse/CDT host API: the container of CDT option blocks.
package org.eclipse.cdt.ui.dialogs;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Preferences;

public interface ICOptionContainer {
	void updateContainer();

	IProject getProject();

	Preferences getPreferences();
}
