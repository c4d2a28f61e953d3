// Stand-in for the Eclipse/CDT host API: the debug UI's helpers that build SWT controls in grid layouts.
package org.eclipse.debug.internal.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SWTFactory {

	public static Button createPushButton(Composite parent, String label, Image image) {
		Button b = new Button(parent, SWT.PUSH);
		b.setText(label);
		if (image != null)
			b.setImage(image);
		// No button width hint or parent font is set, as Eclipse's helper does.
		b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return b;
	}
}
