/*
 * Adds the Beyond nature to projects picked in a workbench selection. selectionChanged rebuilds a
 * list of candidate projects and enables the action only when that list is not empty. run then
 * adds the nature to each listed project, one at a time. The list is state shared by the two
 * calls, so run always acts on the last selection that was seen.
 */
package com.daltadex.base.config;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.BeyondNature;
import com.daltadex.base.IDHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class AddNatureAction implements IObjectActionDelegate {

    /**
     * Only selectionChanged fills this list and only run reads it; it is cleared at the start of
     * every selection change.
     */
    private final List<IProject> projects = new ArrayList<IProject>();

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
     * org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(final IAction action,
            final IWorkbenchPart targetPart) {
        // Ignore.
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(final IAction action) {
        for (final IProject project : projects) {
            try {
                // A CoreException here is logged and the loop goes on, so one failed project does
                // not stop the others.
                BeyondNature.addNature(project);
            } catch (final CoreException e) {
                BASEPlugin.logError("Error ading Beyond nature: ", e);
            }
        }
    }

    /*
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(final IAction action, final ISelection selection) {
        projects.clear();
        if(selection instanceof IStructuredSelection) {
            final IStructuredSelection ss = (IStructuredSelection)selection;
            for(final Object element : ss.toArray()) {
                if(element instanceof IProject) {
                    final IProject project = (IProject)element;
                    IProjectDescription description;
                    try {
                        description = project.getDescription();
                    } catch(final CoreException e) {
                        BASEPlugin.logError(e);
                        // If any project's description cannot be read, the whole list is emptied
                        // and the scan stops, so the action is disabled instead of acting on part
                        // of the selection.
                        projects.clear();
                        break;
                    }
                    // The rule is all or nothing: if a C project and then a non-C project are
                    // selected, the C project added first is dropped as well, and the action is
                    // disabled.
                    if (!description.hasNature("org.eclipse.cdt.core.cnature")) {
                        projects.clear(); //If the project is not a C nature, BA nature cannot be added
                        break;
                    }
                    // Projects that already have the nature are skipped without clearing the list;
                    // if every selected project has it, the list stays empty.
                    if (!description.hasNature(IDHelper.BEYOND_NATURE_ID)) {
                        projects.add(project);
                    }
                }
            }
        }
        // Elements that are not projects are ignored, so a selection made only of files leaves the
        // action disabled.
        action.setEnabled(!projects.isEmpty());
    }
}
