/*
 * Shows one block of editors for each toolchain returned by ToolchainFactory.createAll: a checkbox
 * for the internal toolchain, a directory editor for an external path, and a status label. Three
 * parallel arrays hold these widgets, indexed by the toolchain's position in createAll, and
 * getToolchainIndex recovers that position by ID. This relies on createAll returning toolchains in
 * the same order every time. On initialize, on performDefaults and on any checkbox or directory
 * change, the path editors are enabled only where the checkbox is cleared. Every toolchain is then
 * detected again, and its status label shows the version signature in black or red.
 */
package com.daltadex.base.preferences;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.info.toolchain.Toolchain;
import com.daltadex.base.info.toolchain.ToolchainFactory;
import com.daltadex.base.tool.DetectedToolchain;
import com.daltadex.base.tool.ToolchainDetector;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ToolchainPage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage, IPropertyChangeListener {

	/**
	 * Stays 0 until createFieldEditors runs, so the loops in propertyChange and
	 * ResetToolchainPathVisibility do nothing before the editors exist.
	 */
	private int numToolchains = 0;
	private BooleanFieldEditor internalToolchainCheckbox[] = null;
	private DirectoryFieldEditor toolchainDirectories[] = null;
	private Label[] toolchainLabels = null;

	public ToolchainPage() {
		super(GRID);
		setPreferenceStore(BASEPlugin.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		Toolchain[] toolchains = ToolchainFactory.createAll();
		numToolchains = toolchains.length;

		internalToolchainCheckbox = new BooleanFieldEditor[numToolchains];
		toolchainDirectories = new DirectoryFieldEditor[numToolchains];
		toolchainLabels = new Label[numToolchains];

		for (int i = 0; i < numToolchains; ++i) {

			internalToolchainCheckbox[i] = new BooleanFieldEditor(
					PreferenceConstants.GetToolchainInternalKey(toolchains[i]),
					"Use internal " + toolchains[i].getReadableName()
							+ " toolchain:", getFieldEditorParent());
			addField(internalToolchainCheckbox[i]);

			toolchainDirectories[i] = new DirectoryFieldEditor(
					PreferenceConstants.GetToolchainPathKey(toolchains[i]),
					toolchains[i].getReadableName() + " toolchain path:",
					getFieldEditorParent());
			addField(toolchainDirectories[i]);

			/* Add 3 labels (status caption, status text, spacer) */
			addLabel().setText(
					toolchains[i].getReadableName() + " toolchain status:");
			// Only the middle label is kept; setToolchainMessage writes detection results into it.
			toolchainLabels[i] = addLabel();
			addLabel();
		}
	}

	private Label addLabel() {
		Label lbl = new Label(getFieldEditorParent(), SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// A span of three gives each label a full row, matching the label, text and browse-button
		// columns of a directory editor.
		gd.horizontalSpan = 3;
		lbl.setLayoutData(gd);
		return lbl;
	}

	@Override
	public void init(IWorkbench workbench) {
		setDescription("Details of toolchains used (settings are global per workspace)");
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The superclass handling runs first; the loop then finds which editor fired, and any
		// match refreshes every toolchain, not just the changed one.
		super.propertyChange(event);

		for (int i = 0; i < numToolchains; ++i) {
			if (event.getSource() == internalToolchainCheckbox[i]) {
				// Enablement is reset before detection so the path editors match the checkbox that
				// was just toggled.
				ResetToolchainPathVisibility();
				refreshToolchainDetails();
				return;
			} else if (event.getSource() == toolchainDirectories[i]) {
				refreshToolchainDetails();
				return;
			}
		}

	}

	private void refreshToolchainDetails() {
		for (Toolchain t : ToolchainFactory.createAll()) {
			refreshToolchainDetails(t);
		}
	}

	/**
	 * Matches by ID against a new createAll list; an ID with no match throws
	 * IllegalArgumentException.
	 */
	private int getToolchainIndex(Toolchain toolchain) {
		int i = 0;
		for (Toolchain t : ToolchainFactory.createAll()) {
			if (t.getID().equals(toolchain.getID()))
				return i;
			++i;
		}

		throw new IllegalArgumentException();
	}

	private void refreshToolchainDetails(Toolchain target) {
		int toolchainIndex = getToolchainIndex(target);
		String selectedPath = toolchainDirectories[toolchainIndex]
				.getStringValue();
		ToolchainDetector td = new ToolchainDetector();
		DetectedToolchain toolchain = new DetectedToolchain(target);

		if (internalToolchainCheckbox[getToolchainIndex(target)]
				.getBooleanValue()) {
			// An IOException from internal detection is shown in red as the status text, and no
			// version signature is displayed.
			try {
				toolchain = td.detectInternalToolchain(target, true);
			} catch (IOException e) {
				setToolchainMessage(target, e.toString(), true);
				return;
			}
		} else {
			File toolchainsRoot = null;
			// A blank or whitespace-only path gives a null root to detectExternalToolchain.
			if (!selectedPath.trim().isEmpty()) {
				toolchainsRoot = new File(selectedPath);
			}
			toolchain = td.detectExternalToolchain(target, toolchainsRoot, true);
		}

		// The two leading spaces give the first line the same indent that the separator gives
		// later lines; an incomplete toolchain is shown in red.
		setToolchainMessage(target, "  " + toolchain.getVersionSignature("\n  "),
				!toolchain.isComplete());
	}

	private void setToolchainMessage(Toolchain target, String msg,
			boolean isError) {
		int toolchainIndex = getToolchainIndex(target);
		Label lbl = toolchainLabels[toolchainIndex];
		lbl.setText(msg);
		if (!isError)
			lbl.setForeground(BASEPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_BLACK));
		else
			lbl.setForeground(BASEPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_RED));

		// Re-laying out the parent lets a status text with a different length or number of lines
		// resize its row.
		getFieldEditorParent().layout(true);
	}

	@Override
	protected void initialize() {
		// The superclass loads stored values into the editors first, so the checkbox states read
		// below reflect the store.
		super.initialize();
		ResetToolchainPathVisibility();
		refreshToolchainDetails();
	}

	@Override
	protected void performDefaults() {
		// After the defaults are loaded (internal checked, empty path), every path editor is
		// disabled again and the statuses are re-detected.
		super.performDefaults();
		ResetToolchainPathVisibility();
		refreshToolchainDetails();
	}

	private void ResetToolchainPathVisibility() {
		for (int i = 0; i < numToolchains; ++i) {
			// A path can only be edited when the internal toolchain is not selected.
			boolean pathVisible = !internalToolchainCheckbox[i]
					.getBooleanValue();
			toolchainDirectories[i].setEnabled(pathVisible,
					getFieldEditorParent());
		}
	}

}
