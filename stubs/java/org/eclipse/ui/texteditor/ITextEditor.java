// Stand-in for the Eclipse/CDT host API: a text editor.
package org.eclipse.ui.texteditor;

import org.eclipse.ui.IEditorPart;

public interface ITextEditor extends IEditorPart {
	void selectAndReveal(int offset, int length);
}
