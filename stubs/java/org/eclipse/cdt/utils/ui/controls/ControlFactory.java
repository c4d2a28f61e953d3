// Stand-in for the Eclipse/CDT host API: CDT's helpers that build SWT controls in grid layouts.
package org.eclipse.cdt.utils.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ControlFactory {

	public static Composite createCompositeEx(Composite parent, int numColumns, int layoutMode) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(numColumns, true));
		c.setLayoutData(new GridData(layoutMode));
		return c;
	}

	public static Label createLabel(Composite parent, String text) {
		Label l = new Label(parent, SWT.LEFT);
		l.setText(text);
		l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return l;
	}

	public static Label createEmptySpace(Composite parent, int span) {
		Label l = new Label(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = span;
		l.setLayoutData(gd);
		return l;
	}

	/**
	 * A read-only combo of the items, with the given item selected.
	 */
	public static Combo createSelectCombo(Composite parent, String[] items, String selection) {
		Combo c = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		c.setItems(items);
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		int i = c.indexOf(selection);
		if (i >= 0)
			c.select(i);
		return c;
	}
}
