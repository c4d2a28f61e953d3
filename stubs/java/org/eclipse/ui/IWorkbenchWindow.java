// Stand-in for the Eclipse/CDT host API: a workbench window.
package org.eclipse.ui;

public interface IWorkbenchWindow {
	IWorkbenchPage getActivePage();
}
