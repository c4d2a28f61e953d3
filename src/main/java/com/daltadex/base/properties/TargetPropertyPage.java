/*
 * Lets a user choose a project's target CPU model, endianness and toolchain target from three
 * combos, and stores them through the project properties proxy. createContents builds the combos
 * only when the page element resolves to a project, then initialize preselects entries from the
 * stored system config and toolchain. Every combo edit runs validateConsitency, which checks the
 * selected system config against the tool options and sets or clears the error message. On OK,
 * save writes the selections; if the stored config still disagrees with the tool options, the user
 * may confirm pushing it into them.
 */
package com.daltadex.base.properties;

import com.daltadex.base.config.PreferencesProxy;
import com.daltadex.base.config.ProjectPropertiesProxy;
import com.daltadex.base.config.ToolConfigHelper;
import com.daltadex.base.config.system.CPUConfig;
import com.daltadex.base.config.system.SystemConfig;
import com.daltadex.base.info.hw.cpu.CPU;
import com.daltadex.base.info.hw.cpu.CPUFactory;
import com.daltadex.base.info.hw.endianness.Endianness;
import com.daltadex.base.info.hw.endianness.EndiannessFactory;
import com.daltadex.base.info.toolchain.Toolchain;
import com.daltadex.base.info.toolchain.ToolchainFactory;

import org.eclipse.cdt.ui.newui.AbstractPage;
import org.eclipse.cdt.utils.ui.controls.ControlFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;

public class TargetPropertyPage extends AbstractPage implements IWorkbenchPropertyPage {
	private Combo comboCpu = null;
	private Combo comboEndianness = null;
	private Combo comboTargetToolchain = null;

	/**
	 * Creates a label that spans span grid columns and stretches horizontally; wHint and hHint are
	 * passed through as layout size hints.
	 */
	protected static Label createLabel(Composite parent, String text, int span, int wHint, int hHint, int style) {
		Label label = new Label(parent, style);
		label.setFont(parent.getFont ());
		label.setText(text);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		gd.widthHint = wHint;
		gd.heightHint = hHint;
		label.setLayoutData (gd);
		return label;
	}
	protected static Label createLabel(Composite parent, String text, int span) {
		return createLabel(parent, text, span, SWT.DEFAULT, SWT.DEFAULT, SWT.LEFT);
	}

	
	@Override
	protected Control createContents(final Composite parent) {
		// Without a project, no controls are built and null is returned, so the three combo fields
		// stay null.
		Composite contents = null;
		
		if (getProject() != null) {
			// Uses two columns, with the caption on the left and the combo on the right; the
			// description label spans both columns.
			contents = ControlFactory.createCompositeEx(parent, 2, GridData.HORIZONTAL_ALIGN_BEGINNING);
			((GridLayout)contents.getLayout()).makeColumnsEqualWidth = false;

			createLabel(contents, "This property page defines target options.", 2); //$NON-NLS-1$

			// This class returns false from showsConfig, so the configuration selector from
			// AbstractPage appears only when a subclass overrides it.
			if (showsConfig()) {
				super.createContents(contents);
				ControlFactory.createEmptySpace(contents, 2);
			}
			
			String[] cpuList = CPUFactory.createComboStringList();
			String[] endiannessList = EndiannessFactory.createComboStringList();
			String[] toolchainList = ToolchainFactory.createComboStringList();
			// One shared listener means an edit in any of the three combos triggers the same
			// revalidation.
			ControlModifyListener modListener = new ControlModifyListener();
			ControlFactory.createLabel(contents, "CPU:"); //$NON-NLS-1$
			// Starts with an empty selection; initialize picks the stored entry once all combos
			// exist.
			comboCpu = ControlFactory.createSelectCombo(contents, cpuList, ""); //$NON-NLS-1$
			comboCpu.addModifyListener(modListener);
			
			ControlFactory.createLabel(contents, "Endianness:"); //$NON-NLS-1$
			comboEndianness = ControlFactory.createSelectCombo(contents, endiannessList, ""); //$NON-NLS-1$
			comboEndianness.addModifyListener(modListener);
			
			ControlFactory.createLabel(contents, "Target type:"); //$NON-NLS-1$
			comboTargetToolchain = ControlFactory.createSelectCombo(contents, toolchainList, ""); //$NON-NLS-1$
			comboTargetToolchain.addModifyListener(modListener);
			
			// Must run after all three combos are created, because it selects an entry in each of
			// them.
			initialize();
		}
		return contents;
	}
	
	
	/**
	 * Override to return true if you want configs ComboBox to be shown
	 */
	protected boolean showsConfig() {
		return false;
	}
	protected boolean isSingle() {
		return true;
	}
	
	private ProjectPropertiesProxy getProjectPropertiesProxy() {
		return ProjectPropertiesProxy.getProxy(getProject());
	}
	
	/**
	 * Writes the preference defaults straight into the project store and flushes, so Restore
	 * Defaults persists at once rather than waiting for OK.
	 */
	protected void setDefaults() {
		ProjectPropertiesProxy ppp = getProjectPropertiesProxy();
		ppp.setSystemConfig(PreferencesProxy.getDefaultSystemConfig());
		ppp.setToolchainTarget(PreferencesProxy.getDefaultToolchainTarget());
		ppp.flush();
	}
	
	/**
	 * Selects the first item whose text matches case-insensitively, so "little" matches "Little".
	 * When nothing matches, the combo keeps its current selection.
	 */
	private void selectCombo(Combo combo, String text) {
		for (int i = 0; i < combo.getItemCount(); ++i) {
			if (combo.getItem(i).equalsIgnoreCase(text)) {
				combo.select(i);
				break;
			}
		}
	}

	protected void initialize() {
		ProjectPropertiesProxy ppp = getProjectPropertiesProxy();
		SystemConfig sys = ppp.getSystemConfig();
		// The stored primary CPU's model and endianness long names are matched against the
		// factory-built combo lists.
		selectCombo(comboCpu, sys.getPrimaryCPU().getModel().getLongName());
		selectCombo(comboEndianness, sys.getPrimaryCPU().getEndianness().getLongName());
		selectCombo(comboTargetToolchain, ppp.getToolchainTarget().getReadableName());
	}
	
	private class ControlModifyListener implements ModifyListener {
		@Override
		public void modifyText(ModifyEvent e) {
			// The result depends only on the CPU and endianness combos, because
			// extractSelectedSystemConfig ignores the toolchain. A toolchain edit still re-runs
			// the check.
			if (!validateConsitency()) {
				setErrorMessage("Settings not consistent with tool options."); //$NON-NLS-1$
			} else {
				setErrorMessage(null);
			}
		}
	}

	/**
	 * Builds a system config with one CPU. Each combo with no selection, or with text its factory
	 * cannot map, falls back on its own to the matching part of the default primary CPU. For
	 * example, a chosen model with no endianness yields that model plus the default endianness.
	 */
	protected SystemConfig extractSelectedSystemConfig() {
		CPU selectedCpuModel = null;
		Endianness selectedEndianness = null;
		// SWT returns -1 when nothing is selected, which skips the lookup and leaves the value
		// null for the fallback.
		if (comboCpu.getSelectionIndex() >= 0) {
			selectedCpuModel = CPUFactory.createByLongName(comboCpu.getItem(comboCpu.getSelectionIndex()));
		}
		if (selectedCpuModel == null) {
			selectedCpuModel = PreferencesProxy.getDefaultSystemConfig().getPrimaryCPU().getModel();
		}
		if (comboEndianness.getSelectionIndex() >= 0) {
			selectedEndianness = EndiannessFactory.create(comboEndianness.getItem(comboEndianness.getSelectionIndex()));
		}
		if (selectedEndianness == null) {
			selectedEndianness = PreferencesProxy.getDefaultSystemConfig().getPrimaryCPU().getEndianness();
		}
		CPUConfig cpuConfig = new CPUConfig(selectedCpuModel, selectedEndianness);
		SystemConfig sys = new SystemConfig();
		sys.addCPU(cpuConfig);
		return sys;
	}
	
	/**
	 * Uses the same pattern: with no selection, or an unresolved name, the preference default
	 * toolchain target is used.
	 */
	protected Toolchain extractSelectedToolchainTarget() {
		Toolchain toolchain = null;
		if (comboTargetToolchain.getSelectionIndex() >= 0) {
			toolchain = ToolchainFactory.createFromName(comboTargetToolchain.getItem(comboTargetToolchain.getSelectionIndex()));
		}
		if (toolchain == null) {
			toolchain = PreferencesProxy.getDefaultToolchainTarget();
		}
		return toolchain;
	}
	
	protected void save() {
		ProjectPropertiesProxy ppp = getProjectPropertiesProxy();
		ppp.setSystemConfig(extractSelectedSystemConfig());
		ppp.setToolchainTarget(extractSelectedToolchainTarget());
		ppp.flush();
	}
	
	@Override
	public boolean performOk() {
		// The base result is returned whatever happens later in saving or in promoting settings to
		// the tools.
		boolean result = super.performOk();
		save();
		// check consistency with tool settings
		ToolConfigHelper configurator = new ToolConfigHelper(getProject(), this);
		// Rereads the config from the proxy after save, so the check runs on the stored values.
		ProjectPropertiesProxy ppp = getProjectPropertiesProxy();
    	SystemConfig sc = ppp.getSystemConfig();
		// If the user declines, the project settings stay saved while the tool options remain
		// unchanged.
		if (!configurator.verifyToolOptions(sc)) {
			boolean promote = MessageDialog.openConfirm(getShell(), "Promote changes to tools?", //$NON-NLS-1$
					"Not all project target settings match tool settings." + '\n' + //$NON-NLS-1$
					"Do you wan't to modify tool settings to match project target configuration?");//$NON-NLS-1$
			if (promote) {
				// The tool options are changed in memory first and are persisted only by the save
				// call that follows.
				configurator.applyToToolOptions(sc);
				configurator.save();
			}
		}
		return result;
	}
	
	@Override
	public void performDefaults() {
		// Order matters: defaults are stored first, then the combos are reloaded from them, then
		// the base class resets its own state.
		setDefaults();
	    initialize();
		super.performDefaults();
	}
	
	@Override
	public void performApply() {
		super.performApply();
	}

	public IProject getProject() {
		IProject project = null;
		IAdaptable elem = getElement();
		if (elem instanceof IProject) {
			project = (IProject) elem;
		} else if (elem != null) {
			project = elem.getAdapter(IProject.class);
		}
		return project;
	}

	
    /**
     *
     * @return false if not consistent
     */
    protected boolean validateConsitency() {
    	// Checks the current combo selections rather than the stored settings, so the error
    	// message reflects edits not yet saved.
    	ToolConfigHelper configurator = new ToolConfigHelper(getProject(), this);

    	// check against tool config
    	SystemConfig sc = extractSelectedSystemConfig();
		if (!configurator.verifyToolOptions(sc)) {
			return false;
		}

		return true;
	}

	
}
