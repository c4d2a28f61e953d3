// Stand-in for the Eclipse/CDT host API: the site of a view.
package org.eclipse.ui;

public interface IViewSite extends IWorkbenchPartSite {
}
