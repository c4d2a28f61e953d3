// Stand-in for the Eclipse/CDT host API: a view, started by the workbench with its site.
package org.eclipse.ui;

public interface IViewPart extends IWorkbenchPart {
	void init(IViewSite site) throws PartInitException;
}
