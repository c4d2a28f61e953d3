// Stand-in for the Eclipse/CDT host API: the site of a part: the workbench window it is in.
package org.eclipse.ui;

public interface IWorkbenchPartSite {
	IWorkbenchWindow getWorkbenchWindow();
}
