/*
 * Edits the launch attributes that set up the target before the program runs, in four groups of
 * check boxes and fields. createControl builds the widgets and wires them to two shared listeners,
 * so it must run before initializeFrom, performApply and isValid, which all use the widget fields.
 * initializeFrom copies attributes into the widgets through the read helpers, performApply copies
 * widget values back, and isValid checks the current widget values and shows the first problem.
 * The debugMode flag decides whether the symbols, breakpoint and resume widgets exist at all, and
 * each method that touches them tests it first.
 */
package com.daltadex.base.launch;

import com.daltadex.base.debug.setup.DebugConstants;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Configures how the debugger starts the program on the target: resets, the image and symbols
 * loaded, the program counter, where to stop and the user's own gdb commands.
 * <p>
 * Configuration attributes: the keys of {@link DebugConstants}, read by
 * {@link LaunchConfigurationProxy} (system reset, post-reset delay) and by the final launch
 * sequence. Run launches only deploy the program, so the run-mode variant has no symbols,
 * breakpoint or resume options; it leaves those attributes as they are.
 * </p>
 */
public class LaunchDebuggerTab extends AbstractBeyondLaunchConfigurationTab {

	/**
	 * Whether this is the debug-mode variant of the tab
	 */
	private final boolean debugMode;

	/**
	 * Widget fields are filled by createControl; in the run-mode tab the symbols, breakpoint and
	 * resume fields stay null.
	 */
	Button resetSystemButton;
	Text delayText;
	Button resetCpuButton;
	Text initCommandsText;

	Button loadImageButton;
	Button imageFromProjectButton;
	Text imageFileText;
	Text imageOffsetText;

	Button loadSymbolsButton;
	Button symbolsFromProjectButton;
	Text symbolsFileText;
	Text symbolsOffsetText;

	Button setPcButton;
	Text pcText;
	Button setStopAtButton;
	Text stopAtText;
	Button resumeButton;
	Text runCommandsText;

	/**
	 * Marks the configuration changed; check boxes also switch the widgets that depend on them.
	 */
	private final SelectionAdapter checkListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent evt) {
			updateLaunchConfigurationDialog();
			refreshEnablement();
		}
	};

	/**
	 * Text edits only mark the configuration changed, because enablement depends on check boxes
	 * alone.
	 */
	private final ModifyListener modifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent evt) {
			updateLaunchConfigurationDialog();
		}
	};

	/**
	 * Constructor of the debug-mode tab, as plugin.xml creates it.
	 */
	public LaunchDebuggerTab() {
		// Delegates so that both constructors set debugMode the same way.
		this(true);
	}

	/**
	 * Constructor.
	 * @param debugMode true for debug launches, false for run launches
	 */
	public LaunchDebuggerTab(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// The composite is registered as the tab's control before its children are built.
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);

		GridLayout topLayout = new GridLayout();
		topLayout.numColumns = 1;
		topLayout.marginHeight = 5;
		topLayout.marginWidth = 5;
		comp.setLayout(topLayout);

		// The group variable is reused for each section; every widget goes into the group created
		// most recently.
		Group group = createGroup(comp, "Initialization");
		resetSystemButton = createCheck(group, "Reset system", "Resets the whole system before the program is loaded.");
		delayText = createText(group, "Delay after reset (seconds):", SWT.SINGLE, 3);
		resetCpuButton = createCheck(group, "Reset CPU", "Resets the CPU to the program counter below (or 8).");
		initCommandsText = createText(group, "Initialization commands:", SWT.MULTI | SWT.V_SCROLL, 3);

		group = createGroup(comp, "Load image");
		loadImageButton = createCheck(group, "Load image", "Loads the program image to the target.");
		imageFromProjectButton = createCheck(group, "Use project binary for image", "Loads the application of the Main tab.");
		imageFileText = createFileText(group, "Image file:", "Select image file");
		imageOffsetText = createText(group, "Image offset (hex):", SWT.SINGLE, 3);

		// Symbols are loaded only for debugging, so this section exists only in the debug-mode
		// tab.
		if (debugMode) {
			group = createGroup(comp, "Load symbols");
			loadSymbolsButton = createCheck(group, "Load symbols", "Loads the debug symbols to the debugger.");
			symbolsFromProjectButton = createCheck(group, "Use project binary for symbols", "Reads the symbols of the application of the Main tab.");
			symbolsFileText = createFileText(group, "Symbols file:", "Select symbols file");
			symbolsOffsetText = createText(group, "Symbols offset (hex):", SWT.SINGLE, 3);
		}

		group = createGroup(comp, "Runtime options");
		setPcButton = createCheck(group, "Set program counter", "Sets the program counter before the program starts.");
		pcText = createText(group, "Program counter (hex):", SWT.SINGLE, 3);
		// Breakpoint and resume options are created only in debug mode; the program counter and
		// run commands appear in both modes.
		if (debugMode) {
			setStopAtButton = createCheck(group, "Set breakpoint", "Stops the program at the given location.");
			stopAtText = createText(group, "Breakpoint at:", SWT.SINGLE, 3);
			resumeButton = createCheck(group, "Resume", "Resumes the program once it is loaded.");
		}
		runCommandsText = createText(group, "Run commands:", SWT.MULTI | SWT.V_SCROLL, 3);
	}

	/**
	 * Four columns, matching the spans used by the helpers below; each group stretches across the
	 * full width of the tab.
	 */
	private Group createGroup(Composite parent, String text) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(gridLayout);
		group.setText(text);
		return group;
	}

	/**
	 * Spans all four columns, so each check box sits on its own row above the fields it controls.
	 */
	private Button createCheck(Composite parent, String text, String tooltip) {
		GridData gd = new GridData();
		gd.horizontalSpan = 4;
		Button button = new Button(parent, SWT.CHECK);
		button.setLayoutData(gd);
		button.setText(text);
		button.setToolTipText(tooltip);
		button.addSelectionListener(checkListener);
		return button;
	}

	/**
	 * A label and its text field, which spans the given number of columns.
	 */
	private Text createText(Composite parent, String label, int style, int span) {
		// The label is indented 32 pixels so it sits under the check box above it.
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalIndent = 32;
		Label lab = new Label(parent, SWT.NONE);
		lab.setLayoutData(gd);
		lab.setText(label);

		// The border is added to whatever style the caller passes, single- or multi-line.
		Text text = new Text(parent, style | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		// Multi-line fields get a 40-pixel height hint so several command lines show at once.
		if ((style & SWT.MULTI) != 0) {
			gd.heightHint = 40;
		}
		text.setLayoutData(gd);
		text.addModifyListener(modifyListener);
		return text;
	}

	/**
	 * A file name field followed by its workspace and file system browse buttons.
	 */
	private Text createFileText(Composite parent, String label, final String title) {
		// Span 1 leaves room for the two buttons, so label, field and buttons together fill the
		// group's four columns.
		final Text text = createText(parent, label, SWT.SINGLE, 1);
		createPushButton(parent, "Workspace", null).addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The workspace button hands off to the base class, which enters files inside the
				// workspace as workspace expressions.
				browseWsButtonSelected(title, text);
			}
		});
		createPushButton(parent, "File system", null).addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browseButtonSelected(title, text);
			}
		});
		return text;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		// All attributes, in both modes: a configuration made for run mode can be debugged later.
		config.setAttribute(DebugConstants.ATTR_INIT_RESET_SYSTEM, DebugConstants.DEFAULT_INIT_RESET_SYSTEM);
		// Each attribute gets its default from DebugConstants, the same defaults initializeFrom
		// falls back on when an attribute is missing.
		config.setAttribute(DebugConstants.ATTR_INIT_DELAY, DebugConstants.DEFAULT_INIT_DELAY);
		config.setAttribute(DebugConstants.ATTR_INIT_RESET_CPU, DebugConstants.DEFAULT_INIT_RESET_CPU);
		config.setAttribute(DebugConstants.ATTR_INIT_COMMANDS, DebugConstants.DEFAULT_INIT_COMMANDS);
		config.setAttribute(DebugConstants.ATTR_LOAD_IMAGE, DebugConstants.DEFAULT_LOAD_IMAGE);
		config.setAttribute(DebugConstants.ATTR_USE_PROJ_BINARY_FOR_IMAGE, DebugConstants.DEFAULT_USE_PROJ_BINARY_FOR_IMAGE);
		// The image-from-file flag is written separately here; performApply later keeps it
		// opposite to the project-binary flag.
		config.setAttribute(DebugConstants.ATTR_USE_FILE_FOR_IMAGE, DebugConstants.DEFAULT_USE_FILE_FOR_IMAGE);
		config.setAttribute(DebugConstants.ATTR_IMAGE_FILE_NAME, DebugConstants.DEFAULT_IMAGE_FILE_NAME);
		config.setAttribute(DebugConstants.ATTR_IMAGE_OFFSET, DebugConstants.DEFAULT_IMAGE_OFFSET);
		config.setAttribute(DebugConstants.ATTR_LOAD_SYMBOLS, DebugConstants.DEFAULT_LOAD_SYMBOLS);
		config.setAttribute(DebugConstants.ATTR_USE_PROJ_BINARY_FOR_SYMBOLS, DebugConstants.DEFAULT_USE_PROJ_BINARY_FOR_SYMBOLS);
		config.setAttribute(DebugConstants.ATTR_USE_FILE_FOR_SYMBOLS, DebugConstants.DEFAULT_USE_FILE_FOR_SYMBOLS);
		config.setAttribute(DebugConstants.ATTR_SYMBOLS_FILE_NAME, DebugConstants.DEFAULT_SYMBOLS_FILE_NAME);
		config.setAttribute(DebugConstants.ATTR_SYMBOLS_OFFSET, DebugConstants.DEFAULT_SYMBOLS_OFFSET);
		config.setAttribute(DebugConstants.ATTR_SET_PC_REGISTER, DebugConstants.DEFAULT_SET_PC_REGISTER);
		config.setAttribute(DebugConstants.ATTR_PC_REGISTER, DebugConstants.DEFAULT_PC_REGISTER);
		config.setAttribute(DebugConstants.ATTR_SET_STOP_AT, DebugConstants.DEFAULT_SET_STOP_AT);
		config.setAttribute(DebugConstants.ATTR_STOP_AT, DebugConstants.DEFAULT_STOP_AT);
		config.setAttribute(DebugConstants.ATTR_SET_RESUME, DebugConstants.DEFAULT_SET_RESUME);
		config.setAttribute(DebugConstants.ATTR_RUN_COMMANDS, DebugConstants.DEFAULT_RUN_COMMANDS);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration config) {
		// Check boxes take boolean attributes, text fields take string attributes, and the delay
		// is an int shown as decimal text.
		resetSystemButton.setSelection(read(config, DebugConstants.ATTR_INIT_RESET_SYSTEM, DebugConstants.DEFAULT_INIT_RESET_SYSTEM));
		delayText.setText(Integer.toString(read(config, DebugConstants.ATTR_INIT_DELAY, DebugConstants.DEFAULT_INIT_DELAY)));
		resetCpuButton.setSelection(read(config, DebugConstants.ATTR_INIT_RESET_CPU, DebugConstants.DEFAULT_INIT_RESET_CPU));
		initCommandsText.setText(read(config, DebugConstants.ATTR_INIT_COMMANDS, DebugConstants.DEFAULT_INIT_COMMANDS));
		loadImageButton.setSelection(read(config, DebugConstants.ATTR_LOAD_IMAGE, DebugConstants.DEFAULT_LOAD_IMAGE));
		imageFromProjectButton.setSelection(read(config, DebugConstants.ATTR_USE_PROJ_BINARY_FOR_IMAGE, DebugConstants.DEFAULT_USE_PROJ_BINARY_FOR_IMAGE));
		imageFileText.setText(read(config, DebugConstants.ATTR_IMAGE_FILE_NAME, DebugConstants.DEFAULT_IMAGE_FILE_NAME));
		imageOffsetText.setText(read(config, DebugConstants.ATTR_IMAGE_OFFSET, DebugConstants.DEFAULT_IMAGE_OFFSET));
		setPcButton.setSelection(read(config, DebugConstants.ATTR_SET_PC_REGISTER, DebugConstants.DEFAULT_SET_PC_REGISTER));
		pcText.setText(read(config, DebugConstants.ATTR_PC_REGISTER, DebugConstants.DEFAULT_PC_REGISTER));
		runCommandsText.setText(read(config, DebugConstants.ATTR_RUN_COMMANDS, DebugConstants.DEFAULT_RUN_COMMANDS));
		// Only the debug-mode tab has these widgets to fill, so the guard keeps the run-mode tab
		// from touching null fields.
		if (debugMode) {
			loadSymbolsButton.setSelection(read(config, DebugConstants.ATTR_LOAD_SYMBOLS, DebugConstants.DEFAULT_LOAD_SYMBOLS));
			symbolsFromProjectButton.setSelection(read(config, DebugConstants.ATTR_USE_PROJ_BINARY_FOR_SYMBOLS, DebugConstants.DEFAULT_USE_PROJ_BINARY_FOR_SYMBOLS));
			symbolsFileText.setText(read(config, DebugConstants.ATTR_SYMBOLS_FILE_NAME, DebugConstants.DEFAULT_SYMBOLS_FILE_NAME));
			symbolsOffsetText.setText(read(config, DebugConstants.ATTR_SYMBOLS_OFFSET, DebugConstants.DEFAULT_SYMBOLS_OFFSET));
			setStopAtButton.setSelection(read(config, DebugConstants.ATTR_SET_STOP_AT, DebugConstants.DEFAULT_SET_STOP_AT));
			stopAtText.setText(read(config, DebugConstants.ATTR_STOP_AT, DebugConstants.DEFAULT_STOP_AT));
			resumeButton.setSelection(read(config, DebugConstants.ATTR_SET_RESUME, DebugConstants.DEFAULT_SET_RESUME));
		}
		// Calling setSelection from code does not fire selection listeners, so enablement has to
		// be refreshed here explicitly.
		refreshEnablement();
	}

	/**
	 * Reading failures fall back to the default, as in the other tabs.
	 */
	private static boolean read(ILaunchConfiguration config, String name, boolean defaultValue) {
		// The overload is picked by the type of the default, so the attribute is read with the
		// matching typed getter.
		try {
			return config.getAttribute(name, defaultValue);
		} catch (CoreException e) {
			return defaultValue;
		}
	}

	/**
	 * The integer variant, used for the post-reset delay.
	 */
	private static int read(ILaunchConfiguration config, String name, int defaultValue) {
		try {
			return config.getAttribute(name, defaultValue);
		} catch (CoreException e) {
			return defaultValue;
		}
	}

	/**
	 * The string variant, used for file names, offsets, the program counter, the breakpoint
	 * location and command text.
	 */
	private static String read(ILaunchConfiguration config, String name, String defaultValue) {
		try {
			return config.getAttribute(name, defaultValue);
		} catch (CoreException e) {
			return defaultValue;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		// Every attribute is written from the widget state, including fields that are currently
		// disabled.
		config.setAttribute(DebugConstants.ATTR_INIT_RESET_SYSTEM, resetSystemButton.getSelection());
		// Text that is not a number keeps the default; isValid reports it.
		int delay = DebugConstants.DEFAULT_INIT_DELAY;
		try {
			// Surrounding spaces are ignored: " 5 " stores 5, while "five" leaves the default in
			// place.
			delay = Integer.parseInt(delayText.getText().trim());
		} catch (NumberFormatException e) {}
		config.setAttribute(DebugConstants.ATTR_INIT_DELAY, delay);
		config.setAttribute(DebugConstants.ATTR_INIT_RESET_CPU, resetCpuButton.getSelection());
		config.setAttribute(DebugConstants.ATTR_INIT_COMMANDS, initCommandsText.getText());
		config.setAttribute(DebugConstants.ATTR_LOAD_IMAGE, loadImageButton.getSelection());
		config.setAttribute(DebugConstants.ATTR_USE_PROJ_BINARY_FOR_IMAGE, imageFromProjectButton.getSelection());
		// Always the opposite of the project-binary flag, so exactly one image source is marked.
		config.setAttribute(DebugConstants.ATTR_USE_FILE_FOR_IMAGE, !imageFromProjectButton.getSelection());
		// File names, offsets and the program counter are stored trimmed, matching the trimmed
		// text that isValid checks.
		config.setAttribute(DebugConstants.ATTR_IMAGE_FILE_NAME, imageFileText.getText().trim());
		config.setAttribute(DebugConstants.ATTR_IMAGE_OFFSET, imageOffsetText.getText().trim());
		config.setAttribute(DebugConstants.ATTR_SET_PC_REGISTER, setPcButton.getSelection());
		config.setAttribute(DebugConstants.ATTR_PC_REGISTER, pcText.getText().trim());
		// Command text is stored exactly as typed, line breaks included, with no trimming.
		config.setAttribute(DebugConstants.ATTR_RUN_COMMANDS, runCommandsText.getText());
		// In run mode these attributes are neither read nor written, so values set by a debug-mode
		// tab survive.
		if (debugMode) {
			config.setAttribute(DebugConstants.ATTR_LOAD_SYMBOLS, loadSymbolsButton.getSelection());
			config.setAttribute(DebugConstants.ATTR_USE_PROJ_BINARY_FOR_SYMBOLS, symbolsFromProjectButton.getSelection());
			// Kept opposite to the project-binary flag, as for the image.
			config.setAttribute(DebugConstants.ATTR_USE_FILE_FOR_SYMBOLS, !symbolsFromProjectButton.getSelection());
			config.setAttribute(DebugConstants.ATTR_SYMBOLS_FILE_NAME, symbolsFileText.getText().trim());
			config.setAttribute(DebugConstants.ATTR_SYMBOLS_OFFSET, symbolsOffsetText.getText().trim());
			config.setAttribute(DebugConstants.ATTR_SET_STOP_AT, setStopAtButton.getSelection());
			config.setAttribute(DebugConstants.ATTR_STOP_AT, stopAtText.getText().trim());
			config.setAttribute(DebugConstants.ATTR_SET_RESUME, resumeButton.getSelection());
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
	 */
	public String getName() {
		// The title shown on the tab.
		return "Debugger";
	}

	/**
	 * Each field is editable only while the check box it belongs to is selected.
	 */
	private void refreshEnablement() {
		// The delay matters only when the system is reset.
		delayText.setEnabled(resetSystemButton.getSelection());
		boolean loadImage = loadImageButton.getSelection();
		// The project-binary check box depends on Load image; the file field also needs the
		// project binary to be off.
		imageFromProjectButton.setEnabled(loadImage);
		// Example: with Load image on and the project binary on, the file field is disabled but
		// the offset stays editable.
		imageFileText.setEnabled(loadImage && !imageFromProjectButton.getSelection());
		imageOffsetText.setEnabled(loadImage);
		pcText.setEnabled(setPcButton.getSelection());
		// The same rules apply to the symbols section, which exists only in debug mode.
		if (debugMode) {
			boolean loadSymbols = loadSymbolsButton.getSelection();
			symbolsFromProjectButton.setEnabled(loadSymbols);
			symbolsFileText.setEnabled(loadSymbols && !symbolsFromProjectButton.getSelection());
			symbolsOffsetText.setEnabled(loadSymbols);
			// The breakpoint location is editable only while Set breakpoint is selected.
			stopAtText.setEnabled(setStopAtButton.getSelection());
		}
	}

	/**
	 * Offsets and the program counter are given to gdb as hexadecimal numbers, the launch
	 * adds the 0x prefix.
	 */
	private static boolean isHex(String text) {
		// Example: "1F00" and " 1f00 " pass, while "0x1F00" and "" fail, because the pattern needs
		// at least one hex digit and allows no prefix.
		return text.trim().matches("[0-9a-fA-F]+");
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Checks run in group order and only the first failure is reported; each check first tests
		// its check box, so unchecked options are never validated.
		String error = null;
		// Only digits pass: "3" is accepted, while "-1" and "2.5" are rejected.
		if (resetSystemButton.getSelection() && !delayText.getText().trim().matches("[0-9]+")) {
			error = "Delay after reset must be a whole number of seconds.";
		} else if (loadImageButton.getSelection() && !imageFromProjectButton.getSelection() && imageFileText.getText().trim().isEmpty()) {
			error = "Image file must be specified.";
		} else if (loadImageButton.getSelection() && !imageOffsetText.getText().trim().isEmpty() && !isHex(imageOffsetText.getText())) {
			error = "Image offset must be a hexadecimal number without 0x.";
		} else if (debugMode && loadSymbolsButton.getSelection() && !symbolsFromProjectButton.getSelection() && symbolsFileText.getText().trim().isEmpty()) {
			error = "Symbols file must be specified.";
		} else if (debugMode && loadSymbolsButton.getSelection() && !symbolsOffsetText.getText().trim().isEmpty() && !isHex(symbolsOffsetText.getText())) {
			error = "Symbols offset must be a hexadecimal number without 0x.";
		} else if (setPcButton.getSelection() && !isHex(pcText.getText())) {
			error = "Program counter must be a hexadecimal number without 0x.";
		} else if (debugMode && setStopAtButton.getSelection() && stopAtText.getText().trim().isEmpty()) {
			error = "Breakpoint location must be specified.";
		}
		// Passing null clears a message left from an earlier call once every check passes.
		setErrorMessage(error);
		return error == null;
	}
}
