// Stand-in for the Eclipse/CDT host API: a part (view or editor) of the workbench.
package org.eclipse.ui;

public interface IWorkbenchPart {
}
