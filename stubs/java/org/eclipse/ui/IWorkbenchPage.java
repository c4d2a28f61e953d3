// Stand-in for the Eclipse/CDT host API: a workbench page.
package org.eclipse.ui;

public interface IWorkbenchPage {
}
