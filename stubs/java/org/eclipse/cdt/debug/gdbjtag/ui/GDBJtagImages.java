// Stand-in for the Eclipse/CDT host API: the images of CDT's GDB hardware debugging tabs (blank placeholders).
package org.eclipse.cdt.debug.gdbjtag.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class GDBJtagImages {
	private static Image startupTab;

	public static Image getStartupTabImage() {
		if (startupTab == null || startupTab.isDisposed())
			startupTab = new Image(Display.getDefault(), 16, 16);
		return startupTab;
	}
}
