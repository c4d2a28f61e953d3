/*
 * Adds a new-project wizard page with three read-only combos: target CPU, endianness and toolchain
 * target. Each selection is stored as a string page property in MBSCustomPageManager under
 * PAGE_ID. When the page is built, the defaults from preferences are written to those properties
 * and selected in the combos. run is called after the project exists: it reads the properties back
 * through the factories, falling back to the preference defaults, then adds the nature and writes
 * the system configuration and the toolchain target into the project.
 */
package com.daltadex.base.newwizardpages;

import com.daltadex.base.BeyondNature;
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

import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage;
import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageManager;
import org.eclipse.cdt.ui.wizards.CDTCommonProjectWizard;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class PlatformConfigNWP extends MBSCustomPage implements IWizardPage, Runnable
{
  /* Page ID and page property names used with the MBS custom page manager.
   */
  private static final String PAGE_ID = "com.daltadex.base.nwp.main";      // This page ID.
  
  /**
   * Keys of the page properties that link the combo listeners to the static getSelected accessors.
   * Values are strings that the factories parse back.
   */
  private static final String PP_CPU = "cpu";
  private static final String PP_ENDIANNESS = "endianness";
  private static final String PP_TOOLCHAIN_TARGET = "toolchain.target";

  /**
   * Null until createControl runs; dispose checks this, but setVisible does not.
   */
  private Composite control = null;

  /*
   * Widgets
   */
  private Combo comboCPU;
  /**
   * Like comboCPU, assigned only in createControl.
   */
  private Combo comboEndianness;
  private Combo comboTarget;
  
  public PlatformConfigNWP() {
    super(PAGE_ID);
  }

  public void createControl(Composite parent) {
    // Create composite control to hold everything
    GridData gridData = new GridData(GridData.FILL_BOTH);
    // Overrides the horizontal fill set by FILL_BOTH, so the composite is aligned to the end
    // instead of stretching.
    gridData.horizontalAlignment = GridData.END;

    control = new Composite(parent, SWT.NONE);
    // Two columns, so each addCombo call fills one row with a label then its combo.
    control.setLayout(new GridLayout(2, false)); // By default, not equal widths
    control.setLayoutData( gridData );

    comboCPU = addCombo("Target CPU", "Target CPU (you can set details later in project preferences)");
    comboCPU.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event e) {
        // The combo shows long names, so the selection is mapped back to a CPU before its toString
        // form is stored.
        CPU pickedCPU = CPUFactory.createByLongName(comboCPU.getText());
        MBSCustomPageManager.addPageProperty(PAGE_ID, PP_CPU, pickedCPU.toString());
      }
    });

    // Items must be set before selectPreferenceDefaults, which matches against them.
    comboCPU.setItems(CPUFactory.createComboStringList());

    comboEndianness = addCombo("Endianness:", "Target CPU endianness");
    comboEndianness.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event e) {
        Endianness pickedEndianness = EndiannessFactory.create(comboEndianness.getText());
        MBSCustomPageManager.addPageProperty(PAGE_ID, PP_ENDIANNESS, pickedEndianness.toString());
      }
    });

    comboEndianness.setItems(EndiannessFactory.createComboStringList());

    comboTarget = addCombo("Target:", "DetectedToolchain target");
    comboTarget.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event e) {
          // The combo shows readable toolchain names; the stored value is the toolchain ID.
          Toolchain pickedToolchain = ToolchainFactory.createFromName(comboTarget.getText());
          MBSCustomPageManager.addPageProperty(PAGE_ID, PP_TOOLCHAIN_TARGET, pickedToolchain.getID());
        }
      });
    
    comboTarget.setItems(ToolchainFactory.createComboStringList());
    // Must come after all setItems calls, so the defaults can be found among the items.
    selectPreferenceDefaults();
  }
  
  /*
   * Helper method to create a combo box containing label widget.
   */
  private Combo addCombo(String labelText, String tooltipText) {
    // Needs control to exist; adding the label before the combo keeps both in the same grid row.
    Label labelWidget = new Label(control, SWT.NONE);
    labelWidget.setText(labelText);
    // READ_ONLY keeps the text to one of the listed items, which the listeners' factories convert.
    Combo combo = new Combo(control, SWT.DROP_DOWN|SWT.READ_ONLY);
    combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    combo.setToolTipText(tooltipText);
    return combo;
  }
  
  /**
   * For each setting, stores the preference default as a page property and then selects the first
   * item whose displayed name equals the default's long or readable name. If no item matches, the
   * combo stays unselected but the property is still set.
   */
  private void selectPreferenceDefaults() {
    CPU cpu = getDefaultCPU();
    MBSCustomPageManager.addPageProperty(PAGE_ID, PP_CPU, cpu.toString());
    for (int i = 0; i < comboCPU.getItems().length; i++) {
      if (comboCPU.getItem(i).equals(cpu.getLongName())) {
        comboCPU.select(i);
        break;
      }
    }

    Endianness endianness = getDefaultEndianness();
    MBSCustomPageManager.addPageProperty(PAGE_ID, PP_ENDIANNESS, endianness.toString());
    if (comboEndianness != null)
      for (int i = 0; i < comboEndianness.getItems().length; i++) {
        if (comboEndianness.getItem(i).equals(endianness.getLongName())) {
          comboEndianness.select(i);
          break;
        }
      }

    Toolchain toolchain = getDefaultToolchain();
    MBSCustomPageManager.addPageProperty(PAGE_ID, PP_TOOLCHAIN_TARGET, toolchain.toString());
    if (comboTarget != null)
      for (int i = 0; i < comboTarget.getItems().length; i++) {
        if (comboTarget.getItem(i).equals(toolchain.getReadableName())) {
          comboTarget.select(i);
          break;
        }
      }    
  }

  @Override
  public void dispose() {
    // Only disposes widgets that createControl actually built.
    if( control != null )
      control.dispose();
  }

  @Override
  public Control getControl() {
    return control;
  }

  @Override
  public String getDescription() {
    return "Initial target platform configuration (description)";
  }

  @Override
  public String getErrorMessage() {
    return null;
  }

  @Override
  public Image getImage() {
    // Uses the wizard field inherited from MBSCustomPage.
    return wizard.getDefaultPageImage();
  }

  @Override
  public String getMessage() {
    return "Select basic hardware configuration and deployment options";
  }

  @Override
  public String getTitle() {
    return "Initial Beyond target platform configuration";
  }

  @Override
  public void performHelp() {
  }

  @Override
  public void setDescription(String description) {
  }

  @Override
  public void setImageDescriptor(ImageDescriptor image) {
  }

  @Override
  public void setTitle(String title) {
  }

  @Override
  public void setVisible(boolean visible) {
    // Requires createControl to have run, since control is used directly.
    control.setVisible(visible);
  }

  /* Short page name, besides the actual title.
   */
  @Override
  public String getName() {
    return "Initial target platform configuration (name)";
  }
  
  /* The page always counts as complete; every combo has a default selection.
   */
  @Override
  protected boolean isCustomPageComplete() {
    // Always true; the defaults are in the page properties from the moment createControl has run.
    return true;
  }

  /* Completion callback, run after the project is created to transfer the
   * settings into the new project.
   */
  @Override
  public void run() {
    // Finds the new project through the wizard that owns the first registered custom page.
    IProject project = null;
    IWizardPage[] pages = MBSCustomPageManager.getPages();
    if (pages != null && pages.length > 0) {
      CDTCommonProjectWizard cpWizard = 
          (CDTCommonProjectWizard)pages[0].getWizard();
      project = cpWizard.getLastProject();
    }
    // Without a project, neither the nature nor the options are applied.
    if (project != null) {
      try {
        // A failure here is only printed; the options below are still applied.
        BeyondNature.addNature(project); 
      } catch (CoreException e) {
        e.printStackTrace();
      }
      applyOptionsToProject(project);
    }
  }

  /*
   * Apply the configuration to the project.
   */
  private void applyOptionsToProject(IProject project) {
    // Built from the page properties, or from the defaults where a property is missing.
    SystemConfig sc = extractSystemConfiguration();
    ProjectPropertiesProxy ppp = new ProjectPropertiesProxy(project);
    // The system config is stored before tool options are derived from it; save() persists the
    // tool options and flush() the properties.
    ppp.setSystemConfig(sc);
    // Derives tool options from the same SystemConfig that was just stored in the properties.
    ToolConfigHelper tch = new ToolConfigHelper(project);
    tch.applyToToolOptions(sc);
    tch.save();
    // Set after the tool options are saved and before flush, so flush persists it together with
    // the system config.
    ppp.setToolchainTarget(getSelectedToolchain());
    ppp.flush();
  }
        
  /*
   * Static accessors for the default and the selected settings.
   */
  
  private static CPU getDefaultCPU() {
    // The default CPU is the model of the primary CPU in the preferences' default system config.
    SystemConfig sys = PreferencesProxy.getDefaultSystemConfig();
    return sys.getPrimaryCPU().getModel();
  }
  
  private static CPU getSelectedCPU() {
    CPU selectedCpu = null;
    // The property is null if neither a listener nor selectPreferenceDefaults has stored a value,
    // for example when createControl never ran.
    Object ppCpu = MBSCustomPageManager.getPageProperty(PAGE_ID, PP_CPU);
    if (ppCpu != null)
      selectedCpu = CPUFactory.create( ppCpu.toString());
    // Also covers a stored string that CPUFactory.create returns null for.
    if (selectedCpu == null)
    	selectedCpu = getDefaultCPU();    
    return selectedCpu;
  }

  private static Endianness getDefaultEndianness() {
    SystemConfig sys = PreferencesProxy.getDefaultSystemConfig();
    return sys.getPrimaryCPU().getEndianness();
  }

  private static Endianness getSelectedEndianness() {
    Endianness selectedEndianness = null;
    Object ppEndianness = MBSCustomPageManager.getPageProperty(PAGE_ID, PP_ENDIANNESS);
    if (ppEndianness != null)
      selectedEndianness = EndiannessFactory.create( ppEndianness.toString());
    if (selectedEndianness == null)
      selectedEndianness = getDefaultEndianness();    
    return selectedEndianness;
  }

  private static Toolchain getDefaultToolchain() {
    return PreferencesProxy.getDefaultToolchainTarget();
  }

  private static Toolchain getSelectedToolchain() {
    Toolchain selectedToolchain = null;
    // Same fallback as getSelectedCPU: parse the stored property, otherwise use the preference
    // default toolchain.
    Object ppToolchain = MBSCustomPageManager.getPageProperty(PAGE_ID, PP_TOOLCHAIN_TARGET);
    if (ppToolchain != null)
      selectedToolchain = ToolchainFactory.create( ppToolchain.toString());
    if (selectedToolchain == null)
      selectedToolchain = getDefaultToolchain();    
    return selectedToolchain;
  }

  private SystemConfig extractSystemConfiguration() {
    CPU cpu 				   = getSelectedCPU();
    Endianness endianness      = getSelectedEndianness();
    // The new config holds a single CPUConfig built from the selected CPU and endianness, with no
    // other CPUs.
    SystemConfig config = new SystemConfig();
    CPUConfig cpuConfig = new CPUConfig(cpu, endianness);
    config.addCPU(cpuConfig);
    return config;
  }
}
