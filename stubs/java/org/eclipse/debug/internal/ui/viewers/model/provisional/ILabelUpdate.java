// Stand-in for the Eclipse/CDT host API: the viewer's request for an element's label in each column.
package org.eclipse.debug.internal.ui.viewers.model.provisional;

import org.eclipse.swt.graphics.RGB;

public interface ILabelUpdate extends IViewerUpdate {
	void setLabel(String text, int columnIndex);

	void setBackground(RGB background, int columnIndex);
}
