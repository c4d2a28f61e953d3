// Stand-in for the Eclipse/CDT host API: IDE: opens a workspace file in a text editor, a window showing the file (one window a
// file, brought to the front when opened again), at the line of a text marker.
package org.eclipse.ui.ide;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Shows a workspace file, read from disk, in a StyledText in its own shell, one shell per file
 * until it is disposed; Eclipse instead opens an editor in the given page, which this stub
 * ignores.
 */
public final class IDE {
	private static final Map<IFile, TextEditor> fgEditors = new HashMap<IFile, TextEditor>();

	public static IEditorPart openEditor(IWorkbenchPage page, IFile file) throws PartInitException {
		TextEditor editor = fgEditors.get(file);
		if (editor == null || editor.fText.isDisposed()) {
			editor = new TextEditor(file);
			fgEditors.put(file, editor);
		}
		editor.fText.getShell().open();
		return editor;
	}

	/** Opens the marker's file with its line selected. */
	public static IEditorPart openEditor(IWorkbenchPage page, IMarker marker) throws PartInitException {
		TextEditor editor = (TextEditor) openEditor(page, (IFile) marker.getResource());
		// Only the line attribute is used, whereas Eclipse goes to a marker's character range when
		// it has one.
		int line = marker.getAttribute(IMarker.LINE_NUMBER, 0);
		if (line > 0 && line <= editor.fText.getLineCount()) {
			int offset = editor.fText.getOffsetAtLine(line - 1);
			editor.selectAndReveal(offset, editor.fText.getLine(line - 1).length());
		}
		return editor;
	}

	private static class TextEditor implements ITextEditor {
		private final StyledText fText;

		TextEditor(IFile file) throws PartInitException {
			String content;
			try {
				content = Files.readString(file.getLocation().toFile().toPath());
			} catch (IOException e) {
				throw new PartInitException("Cannot open " + file.getLocation() + ": " + e.getMessage(), e);
			}
			Shell shell = new Shell(Display.getDefault());
			shell.setText(file.getName());
			shell.setLayout(new FillLayout());
			fText = new StyledText(shell, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
			fText.setFont(JFaceResources.getTextFont());
			fText.setText(content);
			shell.setSize(640, 480);
		}

		public void selectAndReveal(int offset, int length) {
			fText.setSelection(offset, offset + length);
			fText.showSelection();
		}

		public <T> T getAdapter(Class<T> adapter) {
			return adapter.isInstance(this) ? adapter.cast(this) : null;
		}
	}
}
