// Stand-in for the Eclipse/CDT host API: the working copy of a project's settings that the pages of a property dialog share:
// read from the project on first use, written on OK, dropped on Cancel.
package org.eclipse.cdt.ui.newui;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class CDTPropertyManager {
	private static IProject project;
	private static ICProjectDescription prjd;

	public static ICProjectDescription getProjectDescription(IProject prj) {
		if (prjd == null || !prj.equals(project)) {
			project = prj;
			prjd = ManagedBuildManager.getProjectDescription(prj, true);
		}
		return prjd;
	}

	public static void performOk(Object p) {
		if (prjd != null)
			performOkForced(p);
	}

	public static void performOkForced(Object p) {
		if (prjd != null)
			ManagedBuildManager.setProjectDescription(project, prjd);
		performCancel(p);
	}

	public static void performCancel(Object p) {
		project = null;
		prjd = null;
	}
}
