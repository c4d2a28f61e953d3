// Stand-in for the Eclipse/CDT host API: an editor.
package org.eclipse.ui;

import org.eclipse.core.runtime.IAdaptable;

public interface IEditorPart extends IAdaptable {
}
