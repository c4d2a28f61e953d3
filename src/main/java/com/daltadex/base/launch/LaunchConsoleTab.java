/*
 * Builds the Console tab of a launch configuration dialog. In it the user chooses whether a
 * console attaches to the launched program and which kind: internal, PuTTY, file-backed or xterm.
 * It also holds the serial-line parameters for hardware launches. createControl builds two widget
 * groups; each checkbox, radio, text field and combo reports changes through
 * updateLaunchConfigurationDialog, and checkbox and radio selections also call refreshEnablement,
 * which derives every control's enabled state from the current selections. initializeFrom copies a
 * configuration's attributes into the widgets and keeps that configuration for the PuTTY button,
 * performApply writes the widget state back under the same attribute keys, and isValid checks the
 * on-screen state against the configuration's deployment target. setDefaults seeds a new
 * configuration with those same keys, so the literal key strings must match across setDefaults,
 * initializeFrom and performApply.
 */
package com.daltadex.base.launch;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.Images;
import com.daltadex.base.config.ProjectPropertiesProxy;
import com.daltadex.base.info.toolchain.Toolchain;
import com.daltadex.base.tool.ToolchainDetector;
import com.daltadex.base.tool.tools.Tool;
import com.daltadex.base.tool.tools.ToolID;
import com.daltadex.base.toolchains.os.OSDetector;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Launch tab for selecting console for simulation & hardware
 */
public class LaunchConsoleTab extends AbstractBeyondLaunchConfigurationTab {
	/**
	 * Widgets of the Console to run group, created by createConsoleSelectionOptions;
	 * refreshEnablement, initializeFrom, performApply and isValid all rely on createControl having
	 * built them first.
	 */
	Group consoleConfigGroup;
	Button consoleEnabledButton;
	Button consoleInternalButton;
	Button consoleXtermButton;
	Button consolePuttyButton;
	Button consoleFileButton;
	Label puttySessionLabel;
	Text puttySessionText;
	Button launchPuttyButton;
	Label conInputLabel;
	Text conInputText;
	Button conInputFileBrowseWsButton;
	Button conInputFileBrowseButton;
	Label conOutputLabel;
	Text conOutputText;
	Button conOutputFileBrowseWsButton;
	Button conOutputFileBrowseButton;
	/**
	 * Widgets of the hardware serial group, created by createHardwareConsoleParameters; the four
	 * Text fields hold raw user text that the getSelected methods below parse, normalise and
	 * validate.
	 */
	Group hwLaunchConfigGroup;
	Button hwParamsEnabledButton;
	Text hwConsolePort;
	Text hwConsoleBaudrate;
	Text hwConsoleDatabits;
	Text hwConsoleStopbits;
	Combo hwConsoleParity;
	Combo hwConsoleFlowcontrol;
	
	/**
	 * Configuration last passed to initializeFrom; launchPutty reads the project toolchain through
	 * it, so it holds the configuration that was loaded most recently.
	 */
	ILaunchConfiguration launchConfig;

	@Override
	public Image getImage() {
		return Images.getConsoleTabImage();
	}

	@Override
	public void createControl(Composite parent)
	{
		// A single-column layout on this root composite stacks the console group above the
		// hardware group.
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);
		
		GridLayout topLayout = new GridLayout();
		topLayout.numColumns = 1;
		topLayout.marginHeight = 5;
		topLayout.marginWidth = 5;
		comp.setLayout(topLayout);
		
		createControls(comp);
	}
	
	
	/**
	 * Order matters here: refreshEnablement touches widgets from both groups, so it may run only
	 * after both builders have created them.
	 */
	protected void createControls(Composite parent)
	{
		createConsoleSelectionOptions(parent);
		createHardwareConsoleParameters(parent);
		refreshEnablement();
	}
	
	/**
	 * Two-column grid: each serial parameter is a label in the first column and its horizontally
	 * stretched editor in the second, while the enabling checkbox spans both columns.
	 */
	private void createHardwareConsoleParameters(Composite parent) {
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.makeColumnsEqualWidth=false;
		
		hwLaunchConfigGroup = new Group(parent, SWT.NONE);
		hwLaunchConfigGroup.setLayoutData(gridData);
		hwLaunchConfigGroup.setLayout(gridLayout);
		hwLaunchConfigGroup.setText("Hardware launch console parameters");
		
		GridData gd;
		Label lab;
		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.horizontalIndent = 0;
		hwParamsEnabledButton = new Button(hwLaunchConfigGroup, SWT.CHECK);
		hwParamsEnabledButton.setLayoutData(gd);
		hwParamsEnabledButton.setText("Configure serial parameters from IDE");
		hwParamsEnabledButton.setToolTipText("If this is cleared, you need to configure serial parameters in PuTTY.");
		// Toggling serial configuration changes which fields refreshEnablement enables, so both
		// the dialog update and the enablement refresh run.
		hwParamsEnabledButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				updateLaunchConfigurationDialog();
				refreshEnablement();
			}
		});
			
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 1;
		// The 32-pixel indent places each parameter label one level under the checkbox above it.
		gd.horizontalIndent = 32;
		lab = new Label(hwLaunchConfigGroup, SWT.NONE);
		lab.setLayoutData(gd);
		lab.setText("Console port:");

		hwConsolePort = new Text(hwLaunchConfigGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.horizontalIndent = 0;
		hwConsolePort.setLayoutData(gd);
		hwConsolePort.setToolTipText("Port or host name to attach hardware console to.\n" +
				"(usually something like /dev/ttyUSB0 or COM3)");
		
		// Detect changes on custom attributes
		hwConsolePort.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent evt) {
				// Each edit reports to the launch dialog so it can mark the tab changed and
				// revalidate through isValid.
				updateLaunchConfigurationDialog();
			}
		});
	
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 1;
		gd.horizontalIndent = 32;
		lab = new Label(hwLaunchConfigGroup, SWT.NONE);
		lab.setLayoutData(gd);
		lab.setText("Baud rate:");

		hwConsoleBaudrate = new Text(hwLaunchConfigGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.horizontalIndent = 0;
		hwConsoleBaudrate.setLayoutData(gd);
		// Free text rather than a list: getSelectedBaudrate parses it with Integer.decode, so a
		// hex entry such as 0x2580 is read as 9600.
		hwConsoleBaudrate.setToolTipText("Baud rate to use when connecting.");

		hwConsoleBaudrate.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent evt) {
				updateLaunchConfigurationDialog();
			}
		});

		
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 1;
		gd.horizontalIndent = 32;
		lab = new Label(hwLaunchConfigGroup, SWT.NONE);
		lab.setLayoutData(gd);
		lab.setText("Stop bits:");

		hwConsoleStopbits = new Text(hwLaunchConfigGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.horizontalIndent = 0;
		hwConsoleStopbits.setLayoutData(gd);
		hwConsoleStopbits.setToolTipText("Number of stop bits used for serial connection.");

		hwConsoleStopbits.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent evt) {
				updateLaunchConfigurationDialog();
			}
		});

		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 1;
		gd.horizontalIndent = 32;
		lab = new Label(hwLaunchConfigGroup, SWT.NONE);
		lab.setLayoutData(gd);
		lab.setText("Data bits:");

		hwConsoleDatabits = new Text(hwLaunchConfigGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.horizontalIndent = 0;
		hwConsoleDatabits.setLayoutData(gd);
		hwConsoleDatabits.setToolTipText("Number of data bits.");

		hwConsoleDatabits.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent evt) {
				updateLaunchConfigurationDialog();
			}
		});

		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 1;
		gd.horizontalIndent = 32;
		lab = new Label(hwLaunchConfigGroup, SWT.NONE);
		lab.setLayoutData(gd);
		lab.setText("Parity:");

		// Read-only drop-down, so the user can only pick one of the LaunchConstants parity items;
		// isValid has no parity check.
		hwConsoleParity = new Combo(hwLaunchConfigGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.horizontalIndent = 0;
		hwConsoleParity.setLayoutData(gd);
		hwConsoleParity.setItems(LaunchConstants.CONSOLE_HW_PARITY_OPTIONS);

		hwConsoleParity.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent evt) {
				updateLaunchConfigurationDialog();
			}
		});

		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 1;
		gd.horizontalIndent = 32;
		lab = new Label(hwLaunchConfigGroup, SWT.NONE);
		lab.setLayoutData(gd);
		lab.setText("Flow control:");

		hwConsoleFlowcontrol = new Combo(hwLaunchConfigGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.horizontalIndent = 0;
		hwConsoleFlowcontrol.setLayoutData(gd);
		hwConsoleFlowcontrol.setItems(LaunchConstants.CONSOLE_HW_FLOWCONTROL_OPTIONS);

		hwConsoleFlowcontrol.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent evt) {
				updateLaunchConfigurationDialog();
			}
		});

	}

	/**
	 * Three-column grid for the console choices; radios are indented 32 pixels and their dependent
	 * options 64 pixels, and the spans are chosen so each radio begins its own row.
	 */
	private void createConsoleSelectionOptions(Composite parent) {
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.makeColumnsEqualWidth=false;
		
		// Console options group
		consoleConfigGroup = new Group(parent, SWT.NONE);
		consoleConfigGroup.setLayoutData(gridData);
		consoleConfigGroup.setLayout(gridLayout);
		consoleConfigGroup.setText("Console to run");
		
		GridData gd;

		gd = new GridData();
		gd.horizontalSpan = 3;
		gd.horizontalIndent = 0;
		consoleEnabledButton = new Button(consoleConfigGroup, SWT.CHECK);
		consoleEnabledButton.setLayoutData(gd);
		consoleEnabledButton.setText("Connect to console");
		consoleEnabledButton.setToolTipText("If this is cleared, no console will be attached. You can still do this manually.");
		// Clearing this box makes refreshEnablement disable every other control in both groups.
		consoleEnabledButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				updateLaunchConfigurationDialog();
				refreshEnablement();
			}
		});
		// The internal radio spans one column, so this three-column PuTTY radio cannot fit in the
		// two cells left and wraps to the next row.
		gd = new GridData();
		gd.horizontalSpan = 1;
		gd.horizontalIndent = 32;
		consoleInternalButton = new Button(consoleConfigGroup, SWT.RADIO);
		consoleInternalButton.setLayoutData(gd);
		consoleInternalButton.setText("Internal console");
		consoleInternalButton.setToolTipText("Use internal Eclipse console (embedded within IDE).\n" +
				"Uses plink to connect when launching on hardware.");
		consoleInternalButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				updateLaunchConfigurationDialog();
				refreshEnablement();
			}
		});
		
		gd = new GridData();
		gd.horizontalSpan = 3;
		gd.horizontalIndent = 32;
		consolePuttyButton = new Button(consoleConfigGroup, SWT.RADIO);
		consolePuttyButton.setLayoutData(gd);
		consolePuttyButton.setText("PuTTY");
		consolePuttyButton.setToolTipText("Use PuTTY as console.");
		consolePuttyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				updateLaunchConfigurationDialog();
				refreshEnablement();
			}
		});

		// Label and text each span two of the three columns, so the text wraps onto its own row,
		// leaving the third cell of that row for the button created next.
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.horizontalIndent = 64;
		puttySessionLabel = new Label(consoleConfigGroup, SWT.NONE);
		puttySessionLabel.setLayoutData(gd);
		puttySessionLabel.setText("Session to load:");
		
		puttySessionText = new Text(consoleConfigGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.horizontalIndent = 64;
		puttySessionText.setLayoutData(gd);
		puttySessionText.setToolTipText("Name of PuTTY session to load.\n(if not specified, defaults are used)");
		
		// Detect changes on custom attributes
		puttySessionText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent evt) {
				updateLaunchConfigurationDialog();
			}
		});
		
		// This button only runs launchPutty and changes no attribute, so it calls neither
		// updateLaunchConfigurationDialog nor refreshEnablement.
		launchPuttyButton = createPushButton(consoleConfigGroup, "Launch PuTTY now!", null);
		launchPuttyButton.setToolTipText("Launches PuTTY, which allows you to configure sessions");
		launchPuttyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				launchPutty();
			}
		});

		
		gd = new GridData();
		gd.horizontalSpan = 3;
		gd.horizontalIndent = 32;
		consoleFileButton = new Button(consoleConfigGroup, SWT.RADIO);
		consoleFileButton.setLayoutData(gd);
		consoleFileButton.setText("File");
		consoleFileButton.setToolTipText("Read console input from file, and log output to file.");
		consoleFileButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				updateLaunchConfigurationDialog();
				refreshEnablement();
			}
		});

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.horizontalIndent = 64;
		conInputLabel = new Label(consoleConfigGroup, SWT.NONE);
		conInputLabel.setLayoutData(gd);
		conInputLabel.setText("Console input from:");

		// The path field takes one column, leaving the other two on this row for the Workspace and
		// File system buttons created next.
		conInputText = new Text(consoleConfigGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.horizontalIndent = 64;
		conInputText.setLayoutData(gd);
		conInputText.setToolTipText("File that acts as console input.\n" +
				"If path is not specified, file is created in workspace directory.");
		
		// Detect changes on custom attributes
		conInputText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent evt) {
				updateLaunchConfigurationDialog();
			}
		});

		conInputFileBrowseWsButton = createPushButton(consoleConfigGroup, "Workspace", null);
		conInputFileBrowseWsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseWsButtonSelected("Select console input file", 
					conInputText);
			}
		});
		conInputFileBrowseButton = createPushButton(consoleConfigGroup, "File system", null);
		conInputFileBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseButtonSelected("Select console input file", 
					conInputText);
			}
		});

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.horizontalIndent = 64;
		conOutputLabel = new Label(consoleConfigGroup, SWT.NONE);
		conOutputLabel.setLayoutData(gd);
		conOutputLabel.setText("Console output to:");

		conOutputText = new Text(consoleConfigGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.horizontalIndent = 64;
		conOutputText.setLayoutData(gd);
		conOutputText.setToolTipText("File that receives all console output.\n" +
				"If path is not specified, file is created in workspace directory.");
		
		// Detect changes on custom attributes
		conOutputText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent evt) {
				updateLaunchConfigurationDialog();
			}
		});

		conOutputFileBrowseWsButton = createPushButton(consoleConfigGroup, "Workspace", null);
		conOutputFileBrowseWsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseWsButtonSelected("Select console output file", 
					conOutputText);
			}
		});
		conOutputFileBrowseButton = createPushButton(consoleConfigGroup, "File system", null);
		conOutputFileBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseButtonSelected("Select console output file", 
					conOutputText);
			}
		});

		
		// Created last, so the xterm radio sits below the file options in the grid.
		gd = new GridData();
		gd.horizontalSpan = 3;
		gd.horizontalIndent = 32;
		consoleXtermButton = new Button(consoleConfigGroup, SWT.RADIO);
		consoleXtermButton.setLayoutData(gd);
		consoleXtermButton.setText("xterm");
		consoleXtermButton.setToolTipText("Use xterm as console (not available for hardware launches).\n" +
				"This console can only be used to connect to simulator on linux.");
		consoleXtermButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				updateLaunchConfigurationDialog();
				refreshEnablement();
			}
		});
	}

	
	
	/**
	 * Finds the PuTTY tool for the toolchain recorded in the project properties of the stored
	 * configuration and starts it. It relies on initializeFrom having set launchConfig.
	 */
	protected void launchPutty() {
		ToolchainDetector detector = new ToolchainDetector();
		ProjectPropertiesProxy ppp = new ProjectPropertiesProxy(launchConfig);
		Toolchain toolchain = ppp.getToolchainTarget();
		Tool putty = null;
		try {
			// If detection throws, putty stays null and the launch step below is skipped; the
			// error goes both to stderr and to the plugin log.
			putty = detector.detectInternalTool(ToolID.PUTTY, toolchain, false);
		} catch (IOException e) {
			e.printStackTrace();
			BASEPlugin.logError("Error detecting putty for launch config.", e);
		}
		if(putty!=null)
		{
			try {
				putty.Launch();
			} catch (IOException e) {
				e.printStackTrace();
				BASEPlugin.logError("Error launching putty through console launch tab.", e);
			}
		}
	}

	/**
	 * Derives every control's enabled state from the current selections. Example: console enabled
	 * with File selected enables the file fields and browse buttons, but disables the PuTTY
	 * session, launch button and serial checkbox, and therefore all serial fields.
	 */
	protected void refreshEnablement() {
		boolean consoleEnabled=consoleEnabledButton.getSelection();
		// xterm can be picked only on Linux; elsewhere its radio is disabled even when consoles
		// are on, though disabling does not clear a selection already loaded.
		boolean xtermSupported = OSDetector.getOS()==OSDetector.OS.linux;

		consoleInternalButton.setEnabled(consoleEnabled);
		consoleXtermButton.setEnabled(consoleEnabled && xtermSupported);
		consolePuttyButton.setEnabled(consoleEnabled && isPuttySupported());
		
		// PuTTY options are on for the internal console as well as for PuTTY. Example: console
		// enabled with Internal selected gives true, with xterm selected gives false, and with the
		// console box cleared always false.
		boolean puttyOptionsEnabled = consoleEnabled && 
				(  (consolePuttyButton.getSelection() && isPuttySupported())
				|| consoleInternalButton.getSelection());
		puttySessionText.setEnabled(puttyOptionsEnabled);
		puttySessionLabel.setEnabled(puttyOptionsEnabled);
		launchPuttyButton.setEnabled(puttyOptionsEnabled);
		consoleFileButton.setEnabled(consoleEnabled);
		
		boolean fileConsoleEnabled = consoleEnabled && consoleFileButton.getSelection();
		conInputText.setEnabled(fileConsoleEnabled);
		conInputFileBrowseWsButton.setEnabled(fileConsoleEnabled);
		conInputFileBrowseButton.setEnabled(fileConsoleEnabled);
		conOutputText.setEnabled(fileConsoleEnabled);
		conOutputFileBrowseWsButton.setEnabled(fileConsoleEnabled);
		conOutputFileBrowseButton.setEnabled(fileConsoleEnabled);
		conOutputLabel.setEnabled(fileConsoleEnabled);
		conInputLabel.setEnabled(fileConsoleEnabled);

		
		// The serial checkbox follows the PuTTY options, and the serial fields need both that and
		// the box being ticked. Example: Internal selected but the box cleared leaves port, baud
		// rate and the rest greyed out.
		hwParamsEnabledButton.setEnabled(puttyOptionsEnabled);

		boolean puttyConfigurationEnabled = puttyOptionsEnabled && hwParamsEnabledButton.getSelection();
		hwConsolePort.setEnabled(puttyConfigurationEnabled);
		hwConsoleBaudrate.setEnabled(puttyConfigurationEnabled);
		hwConsoleStopbits.setEnabled(puttyConfigurationEnabled);
		hwConsoleDatabits.setEnabled(puttyConfigurationEnabled);
		hwConsoleFlowcontrol.setEnabled(puttyConfigurationEnabled);
		hwConsoleParity.setEnabled(puttyConfigurationEnabled);
	}

	/**
	 * Returns a constant true, so the PuTTY terms in refreshEnablement depend only on the other
	 * selections.
	 */
	private boolean isPuttySupported() {
		return true;
	}

	/**
	 * Radios are checked in a fixed order with internal as the fallback, so a state where no radio
	 * is selected, such as after loading an unknown type, still yields internal.
	 */
	private String getSelectedConsoleType()
	{
		if(consoleXtermButton.getSelection())
			return "xterm";
		if(consolePuttyButton.getSelection())
			return "putty";
		if(consoleFileButton.getSelection())
			return "file";
		
		return "internal";
	}
	
	/**
	 * Compares case-insensitively, so a stored PuTTY selects the putty radio; a value matching
	 * none of the four clears every radio.
	 */
	private void setSelectedConsoleType(String ct)
	{
		consoleInternalButton.setSelection(ct.equalsIgnoreCase("internal"));
		consoleXtermButton.setSelection(ct.equalsIgnoreCase("xterm"));
		consolePuttyButton.setSelection(ct.equalsIgnoreCase("putty"));
		consoleFileButton.setSelection(ct.equalsIgnoreCase("file"));
	}

	
	private boolean getSelectedConsoleEnablement()
	{
		return consoleEnabledButton.getSelection();
	}

	private boolean getSelectedSerialOptionsEnablement()
	{
		return hwParamsEnabledButton.getSelection();
	}

	private void setSelectedConsoleEnablement(boolean enable)
	{
		consoleEnabledButton.setSelection(enable);
	}
	
	
	/**
	 * Writes the keys that initializeFrom reads and performApply writes; its values match the
	 * fallbacks in initializeFrom except for the port.
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		// Try to autoconnect to console
		config.setAttribute("com.daltadex.base.launch.autoconnect.console", true);
		// Choose internal console by default
		config.setAttribute("com.daltadex.base.launch.console.type", "internal");
		config.setAttribute("com.daltadex.base.launch.console.input.file", "${workspace_loc}/console.in");
		config.setAttribute("com.daltadex.base.launch.console.output.file", "${workspace_loc}/console.out");
		config.setAttribute("com.daltadex.base.launch.console.putty.session", "");
		
		// default serial configuration
		config.setAttribute("com.daltadex.base.launch.console.hw.configureserial", true);
		// The default port depends on the host OS; on systems other than Linux or Windows it is
		// empty, which makes isValid fail on the port while serial configuration is ticked.
		switch(OSDetector.getOS())
		{
		case linux:
			config.setAttribute("com.daltadex.base.launch.console.hw.port", "/dev/ttyUSB0");
			break;
		case windows:
			config.setAttribute("com.daltadex.base.launch.console.hw.port", "COM3");
			break;
		default:
			config.setAttribute("com.daltadex.base.launch.console.hw.port", "");
			break;
		}
		// Baud rate and data bits are stored as integers and the other serial values as strings;
		// initializeFrom and performApply use the same type for each key.
		config.setAttribute("com.daltadex.base.launch.console.hw.baudrate", LaunchConstants.CONSOLE_HW_BAUDRATE_DEFAULT);
		config.setAttribute("com.daltadex.base.launch.console.hw.databits", LaunchConstants.CONSOLE_HW_DATABITS_DEFAULT);
		config.setAttribute("com.daltadex.base.launch.console.hw.stopbits", "1");
		config.setAttribute("com.daltadex.base.launch.console.hw.parity", "none");
		config.setAttribute("com.daltadex.base.launch.console.hw.flowcontrol", "none");
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config) {
		// Stored so that launchPutty can later read the project toolchain through it.
		launchConfig = config;
		
		// Each attribute is read in its own try block with its fallback as the default, so a
		// failure on one key leaves only that widget at its fallback.
		boolean consoleEnabled = true;
		try {
			consoleEnabled = config.getAttribute("com.daltadex.base.launch.autoconnect.console", consoleEnabled);
		} catch (CoreException e) { }
		setSelectedConsoleEnablement(consoleEnabled);
		
		
		// Passed to setSelectedConsoleType, which selects the matching radio or none at all.
		String consoleType = "internal";
		try {
			consoleType = config.getAttribute("com.daltadex.base.launch.console.type", consoleType);
		} catch (CoreException e) { }
		setSelectedConsoleType(consoleType);

		String conInputFile = "${workspace_loc}/console.in";
		try {
			conInputFile = config.getAttribute("com.daltadex.base.launch.console.input.file", conInputFile);
		} catch (CoreException e) { }
		conInputText.setText(conInputFile);

		String conOutputFile = "${workspace_loc}/console.out";
		try {
			conOutputFile = config.getAttribute("com.daltadex.base.launch.console.output.file", conOutputFile);
		} catch (CoreException e) { }
		conOutputText.setText(conOutputFile);

		String conPuttySession = "";
		try {
			conPuttySession = config.getAttribute("com.daltadex.base.launch.console.putty.session", conPuttySession);
		} catch (CoreException e) { }
		puttySessionText.setText(conPuttySession);

		boolean conConfigEnabled = true;
		try {
			conConfigEnabled = config.getAttribute("com.daltadex.base.launch.console.hw.configureserial", conConfigEnabled);
		} catch (CoreException e) { }
		hwParamsEnabledButton.setSelection(conConfigEnabled);

		String conHwPort = "";
		try {
			conHwPort = config.getAttribute("com.daltadex.base.launch.console.hw.port", conHwPort);
		} catch (CoreException e) { }
		hwConsolePort.setText(conHwPort);

		int conBaudrate = LaunchConstants.CONSOLE_HW_BAUDRATE_DEFAULT;
		try {
			conBaudrate = config.getAttribute("com.daltadex.base.launch.console.hw.baudrate", conBaudrate);
		} catch (CoreException e) { }
		// The integer is shown as text; performApply parses it back through getSelectedBaudrate.
		hwConsoleBaudrate.setText(Integer.toString(conBaudrate));

		int conDatabits = LaunchConstants.CONSOLE_HW_DATABITS_DEFAULT;
		try {
			conDatabits = config.getAttribute("com.daltadex.base.launch.console.hw.databits", conDatabits);
		} catch (CoreException e) { }
		hwConsoleDatabits.setText(Integer.toString(conDatabits));

		String conStopbits = "1";
		try {
			conStopbits = config.getAttribute("com.daltadex.base.launch.console.hw.stopbits", conStopbits);
		} catch (CoreException e) { }
		hwConsoleStopbits.setText(conStopbits);

		String conParity = "none";
		try {
			conParity = config.getAttribute("com.daltadex.base.launch.console.hw.parity", conParity);
		} catch (CoreException e) { }
		// The stored strings go straight into the combos; the items offered come from
		// LaunchConstants.
		hwConsoleParity.setText(conParity);

		String conFlow = "none";
		try {
			conFlow = config.getAttribute("com.daltadex.base.launch.console.hw.flowcontrol", conFlow);
		} catch (CoreException e) { }
		hwConsoleFlowcontrol.setText(conFlow);
		
		// setSelection raises no selection events, so the listeners that normally call
		// refreshEnablement did not run while loading; it is called once here after all widgets
		// are set.
		refreshEnablement();
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		// Text that does not parse is not stored as typed: baud rate and data bits fall back to
		// their defaults and unrecognised stop bits to 1, while isValid still reports the text as
		// wrong.
		config.setAttribute("com.daltadex.base.launch.autoconnect.console", getSelectedConsoleEnablement());
		config.setAttribute("com.daltadex.base.launch.console.type", getSelectedConsoleType());
		config.setAttribute("com.daltadex.base.launch.console.input.file", conInputText.getText());
		config.setAttribute("com.daltadex.base.launch.console.output.file", conOutputText.getText());
		config.setAttribute("com.daltadex.base.launch.console.putty.session", puttySessionText.getText());
		
		config.setAttribute("com.daltadex.base.launch.console.hw.configureserial", getSelectedSerialOptionsEnablement());
		config.setAttribute("com.daltadex.base.launch.console.hw.port", hwConsolePort.getText());
		config.setAttribute("com.daltadex.base.launch.console.hw.baudrate", getSelectedBaudrate());
		config.setAttribute("com.daltadex.base.launch.console.hw.databits", getSelectedDatabits());
		config.setAttribute("com.daltadex.base.launch.console.hw.stopbits", getSelectedStopbits());
		config.setAttribute("com.daltadex.base.launch.console.hw.parity", getSelectedParity());
		config.setAttribute("com.daltadex.base.launch.console.hw.flowcontrol", getSelectedFlowcontrol());
	}

	/**
	 * Checks emptiness only, after trimming, so a port made of spaces counts as missing; returns
	 * null when the port is present.
	 */
	private String getSelectedPortError() {
		String port = hwConsolePort.getText().trim();
		if(port.isEmpty())
			return "Serial port to connect to needs to be specified for hardware connections.";
		
		return null;
	}

	/**
	 * Integer.decode also accepts 0x or # for hex and a leading 0 for octal, so 010 yields 8; text
	 * that does not parse, including text with surrounding spaces, returns the default.
	 */
	private int getSelectedBaudrate()
	{
		int result = LaunchConstants.CONSOLE_HW_BAUDRATE_DEFAULT;
		try {
			result = Integer.decode(hwConsoleBaudrate.getText());
		} catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * Accepts 60 to 100,000,000 inclusive, parsed the same way as getSelectedBaudrate. Example:
	 * 9600 passes, 50 gives too low, abc gives not a number.
	 */
	private String getSelectedBaudrateError()
	{
		try {
			int parsed = Integer.decode(hwConsoleBaudrate.getText());
			if(parsed<60)
				return "Invalid baudrate (too low).";
			if(parsed>100_000_000)
				return "Invalid baudrate (too high).";
			return null;
		} catch(NumberFormatException e)
		{
			return "Invalid baudrate (not a number).";
		}
	}

	private int getSelectedDatabits()
	{
		int result = LaunchConstants.CONSOLE_HW_DATABITS_DEFAULT;
		try {
			result = Integer.decode(hwConsoleDatabits.getText());
		} catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * Accepts 5 to 9 inclusive, and both range branches share one message. Example: 8 passes,
	 * while 4 and 10 both fail.
	 */
	private String getSelectedDatabitsError()
	{
		try {
			int parsed = Integer.decode(hwConsoleDatabits.getText());
			if(parsed<5)
				return "Invalid number of data bits (valid is 5 to 9).";
			if(parsed>9)
				return "Invalid number of data bits (valid is 5 to 9).";
			return null;
		} catch(NumberFormatException e)
		{
			return "Invalid number of data bits (not a number).";
		}
	}

	/**
	 * Normalises the stop-bit text to 1, 1.5 or 2, taking a comma as the decimal mark; anything
	 * else becomes 1. Example: 1,5 is stored as 1.5.
	 */
	private String getSelectedStopbits()
	{
		String result = "1";
		try {
			String parsed = hwConsoleStopbits.getText().trim();
			if(parsed.equals("1"))
				result = "1";
			if(parsed.equals("1.5") || parsed.equals("1,5"))
				result = "1.5";
			if(parsed.equals("2"))
				result = "2";
		} catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * Accepts exactly the spellings getSelectedStopbits recognises, so any text that passes here
	 * is stored unchanged except that the comma form becomes 1.5.
	 */
	private String getSelectedStopbitsError()
	{
		String parsed = hwConsoleStopbits.getText().trim();
			if(parsed.equals("1"))
				return null;
			if(parsed.equals("1.5") || parsed.equals("1,5"))
				return null;
			if(parsed.equals("2"))
				return null;
		return "Invalid number of stop bits (has to be 1, 1.5 or 2).";
	}
	/**
	 * Returned without checks; the read-only combo offers only the LaunchConstants items.
	 */
	private String getSelectedParity()
	{
		return hwConsoleParity.getText();
	}
	private String getSelectedFlowcontrol()
	{
		return hwConsoleFlowcontrol.getText();
	}

	/**
	 * The deployment target comes from the configuration passed in, but every other check reads
	 * the widgets. If the target cannot be read it counts as a simulator launch, so the xterm and
	 * file restrictions are skipped.
	 */
	@Override
	public boolean isValid(ILaunchConfiguration launchConfigToCheck) {
		LaunchConfigurationProxy lcp = new LaunchConfigurationProxy(launchConfigToCheck);
		
		LaunchConfigurationProxy.DeploymentTarget deployTo = LaunchConfigurationProxy.DeploymentTarget.SIMULATOR;
		try {
			deployTo = lcp.getDeploymentTarget();
		} catch (CoreException e) {
			e.printStackTrace();
		}

		// Perform validation
		if( getSelectedConsoleEnablement() )
		{
			// Any target other than SIMULATOR counts as a hardware launch, where only the internal
			// and PuTTY consoles pass.
			if( deployTo!=LaunchConfigurationProxy.DeploymentTarget.SIMULATOR )
			{
				// Hardware launch
				if( getSelectedConsoleType().equals("xterm") ) {
					setErrorMessage("xterm console is supported only for simulator launches.");
					return false;
				}
				
				if( getSelectedConsoleType().equals("file") ) {
					setErrorMessage("File console is (currently) supported only for simulator launches.");
					return false;
				}
			}
			
			// Serial checks run for any target whenever the checkbox is ticked, reading its
			// selection even if refreshEnablement has disabled it. They stop at the first failure
			// in the order port, baud rate, data bits, stop bits, so one message shows at a time.
			if(getSelectedSerialOptionsEnablement())
			{
				if(getSelectedPortError()!=null)
				{
					setErrorMessage(getSelectedPortError());
					return false;
				}
				if(getSelectedBaudrateError()!=null)
				{
					setErrorMessage(getSelectedBaudrateError());
					return false;
				}
				if(getSelectedDatabitsError()!=null)
				{
					setErrorMessage(getSelectedDatabitsError());
					return false;
				}
				if(getSelectedStopbitsError()!=null)
				{
					setErrorMessage(getSelectedStopbitsError());
					return false;
				}
			}
		}
		// Clears any message left by an earlier failed check before reporting success.
		setErrorMessage(null);
		// If no errors
		return true;
	}

	@Override
	public String getName() {
		return "Console";
	}
}
