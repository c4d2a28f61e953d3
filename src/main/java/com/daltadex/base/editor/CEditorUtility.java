/*
 * Opens workbench editors for files given by filesystem location. Each location is first mapped to
 * workspace IFiles through the workspace root; navigateTo then jumps to a line through a temporary
 * text marker, while navigateToFunction asks the CDT index for the function's definitions and
 * selects the one inside that file. Failures are logged and swallowed, so callers see only a false
 * result or no editor. getAllBeyondProjects separately lists the open workspace projects that
 * carry the beyond nature.
 */
package com.daltadex.base.editor;

import com.daltadex.base.BASEPlugin;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.IFunction;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexBinding;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.core.index.IndexFilter;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

public class CEditorUtility {
	public static void navigateTo(File file, long line) {
		// The file is made absolute first so that a relative path resolves against the working
		// directory before it becomes a URI.
		navigateTo(file.getAbsoluteFile().toURI(), line);
	}
	public static void navigateTo(URI location, long line) {
		// One location can map to several workspace files, and each one is opened at the line in
		// turn.
		IFile[] files = findFiles(location);
		for (IFile file : files) {
			navigateToLine(file, new Integer( (int) line) );
		}
	}
	public static boolean navigateToFunction(File file, String name) {
		return navigateToFunction(file.getAbsoluteFile().toURI(), name);
	}
	private static boolean navigateToFunction(URI location, String functionName) {
		IFile[] files = findFiles(location);
		for (IFile file : files) {
			// The index search spans the whole project, so definitions in other files come back
			// and are filtered out below.
			List<IIndexName> indexNames = findFunctionInSource( file.getProject(), functionName);
			for (IIndexName indexName : indexNames) {
			
				try {
					// Only a definition whose indexed file is this very file counts; the first
					// match is selected and ends the search.
					if ( ! indexName.getFile().getLocation().getURI().equals( file.getRawLocationURI() ) )
						continue;
					try {
						IEditorPart editor = IDE.openEditor(getActivePage(), file);
						ITextEditor textEditor = editor.getAdapter(ITextEditor.class);
						// The node offset and length select exactly the indexed name in the
						// editor.
						textEditor.selectAndReveal(indexName.getFileLocation().getNodeOffset(), indexName.getFileLocation().getNodeLength());
						return true;
					} catch (PartInitException e) {
						BASEPlugin.logError("error navigating to function "+functionName+": ", e);
					}
				} catch (CoreException e) {
					BASEPlugin.logError("error navigating to function "+functionName+": ", e);
				}
			}
		}
		// Reached when no definition lies in any matching file or every editor open failed.
		return false;
	}
	@SuppressWarnings("deprecation")
	public static void navigateToLine(IFile file, Integer line) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(IMarker.LINE_NUMBER, line);
		IMarker marker = null;
		try {
			// The marker only carries the line number into IDE.openEditor, which moves to it; the
			// finally block deletes it so no marker stays on the file.
			marker = file.createMarker(IMarker.TEXT);
			marker.setAttributes(map);
			try {
				IDE.openEditor(getActivePage(), marker);
			} catch (PartInitException e) {
				BASEPlugin.logError("Can't open in editor: ", e);
			}
		} catch (CoreException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (marker != null)
					marker.delete();
			} catch (CoreException ex) {
				// ignore
			}
		}
	}
	public static List<IIndexName> findFunctionInSource(IProject project, String functionName) {
		List<IIndexName> astNames = new ArrayList<IIndexName>();
		// first find the binding
		ICProject cProject = CoreModel.getDefault().getCModel().getCProject(project.getName());
		IIndexManager manager = CCorePlugin.getIndexManager();
		IIndex index = null;
		try {
			index = manager.getIndex(cProject);
			index.acquireReadLock();
			// Exact-name lookup across all bindings, with no progress monitor.
			IIndexBinding[] bindings = index.findBindings(functionName.toCharArray(), IndexFilter.ALL, null);
			for(IBinding binding : bindings) {
				// Other kinds of binding with the same name, such as variables or types, are
				// skipped.
				if(binding instanceof IFunction) {
					IFunction f = (IFunction)binding;
					IIndexName[] names = index.findNames(f, IIndex.FIND_DEFINITIONS);
					for(IIndexName name : names) {
						IASTFileLocation location = name.getFileLocation();
						// Names without a file location are dropped because callers need an offset
						// and length to select.
						if(location != null) {
							astNames.add(name);
						}
					}
				}
			}
		} catch (Exception x) {
			// Any failure is only logged, and the names gathered so far are still returned.
			BASEPlugin.logError("error finding function " + functionName + ": ", x);
		} finally {
			// The read lock taken above is released here whether or not the search failed.
			if (index != null)
				index.releaseReadLock();
		}
		return astNames;
	}
	public static List<ICProject> getAllBeyondProjects() {
		List<ICProject> projectList = new LinkedList<ICProject>();
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		for (IProject project : workspaceRoot.getProjects()) {
			try {
				// Closed projects are skipped before the nature check; a CoreException skips the
				// project silently.
				if (project.isOpen() && project.hasNature("com.daltadex.base.nature.beyond")) {
					ICProject cProject = project.getAdapter(ICProject.class);
					projectList.add(cProject);
				}
			} catch (CoreException c) {
			}
		}
		return projectList;
	}
	public static IFile[] findFiles(URI location) {
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		// An empty array, for a location outside the workspace, makes both navigation paths do
		// nothing.
		return workspaceRoot.findFilesForLocationURI(location);
	}
	private static IWorkbenchPage getActivePage() {
		IWorkbench wb = PlatformUI.getWorkbench();
		// There is no active window when this is called outside the UI thread, so callers need
		// that thread.
		IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
		return win.getActivePage();
	}
}
