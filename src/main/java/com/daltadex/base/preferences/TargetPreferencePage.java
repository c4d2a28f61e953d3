/*
 * Shows a grid of three combo editors that edit the default CPU, endianness and target toolchain
 * type for new projects. Each editor is bound to a PreferenceConstants key in the plugin's
 * preference store, which PreferenceInitializer fills with defaults.
 */
package com.daltadex.base.preferences;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.info.hw.cpu.CPUFactory;
import com.daltadex.base.info.hw.endianness.EndiannessFactory;
import com.daltadex.base.info.toolchain.ToolchainFactory;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TargetPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public TargetPreferencePage() {
		super(GRID);
		// Binding the page to this store lets the editors load and save under the same keys that
		// PreferenceInitializer gives defaults.
		setPreferenceStore(BASEPlugin.getDefault().getPreferenceStore());
	}

	@Override
	public void createFieldEditors() {
		ComboFieldEditor cEditor;

		// ComboFieldEditor takes one row per entry, each holding a label and the value stored when
		// that entry is chosen.
		String[][] cpus = CPUFactory.createCombo2StringList();
		cEditor = new ComboFieldEditor(PreferenceConstants.CPU, "CPU:", cpus,
				getFieldEditorParent());
		addField(cEditor);

		String endiannes[][] = EndiannessFactory.createCombo2StringList();
		cEditor = new ComboFieldEditor(PreferenceConstants.ENDIANNESS,
				"Endianness:", endiannes, getFieldEditorParent());
		addField(cEditor);

		String toolchains[][] = ToolchainFactory.createCombo2StringList();
		cEditor = new ComboFieldEditor(PreferenceConstants.TOOLCHAIN_TARGET,
				"Target type:", toolchains, getFieldEditorParent());
		addField(cEditor);
	}

	@Override
	public void init(IWorkbench workbench) {
		setDescription("These settings define default for new projects.");
	}

}
