/*
 * Builds a preference page whose one group holds three push buttons for setting up JTAG USB
 * access, and enables them by operating system: the two installers only on Windows, the
 * permissions fix only on Linux. Each Windows button looks up a bundled installer through
 * ToolchainDetector with a NoToolchain and launches it, logging any failure through BASEPlugin.
 * The Linux button copies a udev rules file from the toolchain root into the system rules
 * directory with an external cp process and reports the outcome in a message box. The page keeps
 * nothing in the preference store; the widget fields only link createContents to the enablement
 * and action methods.
 */
package com.daltadex.base.preferences;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.info.toolchain.NoToolchain;
import com.daltadex.base.tool.ToolchainDetector;
import com.daltadex.base.tool.tools.Tool;
import com.daltadex.base.tool.tools.ToolID;
import com.daltadex.base.toolchains.ToolchainsPlugin;
import com.daltadex.base.toolchains.os.OSDetector;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.widgets.Text;

import org.eclipse.debug.internal.ui.SWTFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class HwlinkPage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * These widgets are created in createContents; refreshEnablement dereferences the three
	 * buttons, so it can only run after they exist.
	 */
	Group driversGroup;
	Button installLibusbWin32Button;
	Button zadigInstallerButton;
	Button fixLinuxDeviceModeButton;
	Text defaultConsolePort;

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {

		// Nothing on this page is stored, so the Restore Defaults and Apply buttons are removed.
		noDefaultAndApplyButton();

		// A single-column grid stacks the buttons vertically inside a group that fills the page
		// width.
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.makeColumnsEqualWidth = false;

		driversGroup = new Group(parent, SWT.NONE);
		driversGroup.setLayoutData(gridData);
		driversGroup.setLayout(gridLayout);
		driversGroup.setText("JTAG drivers");

		zadigInstallerButton = SWTFactory.createPushButton(driversGroup,
				"Install USB JTAG Drivers (Zadig)", null);
		zadigInstallerButton
				.setToolTipText("Zadig USB driver installer. This tool helps you install JTAG dongle drivers required\n"
						+ "to connections to hardware. Make sure USB dongle is plugged in and no drivers installed.\n"
						+ "See manual for configuration details.");
		zadigInstallerButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				launchZadigUsbInstaller();
			}
		});

		installLibusbWin32Button = SWTFactory.createPushButton(driversGroup,
				"Install USB JTAG drivers (legacy)", null);
		installLibusbWin32Button
				.setToolTipText("Installs libusb-win32 which is required for jtagkey connections to hardware.\n"
						+ "Make sure USB dognle is plugged in and no drivers installed.\n"
						+ "See manual for configuration details.");
		installLibusbWin32Button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				launchLibusbInstaller();
			}
		});

		fixLinuxDeviceModeButton = SWTFactory.createPushButton(driversGroup,
				"Fix linux permissions!", null);
		fixLinuxDeviceModeButton
				.setToolTipText("Fixes linux (udev) setup so jtag device gets proper permissions.\n"
						+ "You need to be running Beyond Studio as root for this to work.\n"
						+ "See manual for configuration details.");
		fixLinuxDeviceModeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fixPermissions();
			}
		});

		// Called after all three buttons are assigned, because it would otherwise hit null fields.
		refreshEnablement();
		return parent;
	}

	private void refreshEnablement() {
		// Each flag is true for only one OS, so on any other OS all three buttons stay disabled.
		boolean enableWinInstall = OSDetector.getOS() == OSDetector.OS.windows;
		boolean enableLinuxFix = OSDetector.getOS() == OSDetector.OS.linux;

		installLibusbWin32Button.setEnabled(enableWinInstall);
		zadigInstallerButton.setEnabled(enableWinInstall);
		fixLinuxDeviceModeButton.setEnabled(enableLinuxFix);

	}

	private void launchLibusbInstaller() {
		// The prompt appears only when the version is not older than Windows 8; on Windows 7, for
		// example, the installer is looked up straight away.
		if (!OSDetector.GetWindowsVersion().isOlderThan(
				OSDetector.WindowsVersion.Win_8)) {
			MessageBox msg = new MessageBox(BASEPlugin.getActiveShell(),
					SWT.ICON_ERROR | SWT.OK | SWT.CANCEL);
			msg.setMessage("Legacy libusb-win32 installer tries to unstall unsigned drivers,\n"
					+ "which requires starting Windows 8 with driver signature enforcement disabled,"
					+ "while Zadig installer should work as expected. Are you sure you want to\n"
					+ "start legacy libusb-win32 installer? (Refer to manual for details)");
			// Only Cancel stops here; OK falls through to the lookup and launch below.
			if (msg.open() == SWT.CANCEL)
				return;
		}

		ToolchainDetector td = new ToolchainDetector();
		// Stays null when the lookup throws, which skips the launch step below.
		Tool libusbInstaller = null;
		try {
			libusbInstaller = td.detectInternalTool(ToolID.LIBUSBWIN32,
					new NoToolchain(), false);
		} catch (IOException e) {
			e.printStackTrace();
			BASEPlugin.logError("Unable to find libusb-win32 installer.", e);
		}

		// A failed lookup shows no dialog; the user only gets the stack trace and the logged
		// error.
		if (libusbInstaller != null) {
			try {
				libusbInstaller.Launch();
			} catch (IOException e) {
				e.printStackTrace();
				BASEPlugin
						.logError("Unable to launch libusb-win32 installer.", e);
			}
		}
	}

	/**
	 * Uses the same lookup-then-launch sequence as launchLibusbInstaller, without the Windows
	 * version prompt.
	 */
	private void launchZadigUsbInstaller() {
		ToolchainDetector td = new ToolchainDetector();
		Tool zadigInstaller = null;

		try {
			zadigInstaller = td.detectInternalTool(ToolID.ZADIG_USB,
					new NoToolchain(), false);
		} catch (IOException e) {
			e.printStackTrace();
			BASEPlugin.logError("Unable to find Zadig USB installer.", e);
		}

		if (zadigInstaller != null) {
			try {
				zadigInstaller.Launch();
			} catch (IOException e) {
				e.printStackTrace();
				BASEPlugin.logError("Unable to launch Zadig USB installer.", e);
			}
		}
	}

	private void fixPermissions() {

		File udevRulesFile = null;
		try {
			// An IOException from resolving the toolchain root is printed and nothing is copied.
			udevRulesFile = new File(ToolchainsPlugin.getToolchainRoot(),
					"install/40-beyondtools.rules");

			// canRead is false both for a missing file and for one that exists but cannot be read,
			// so both cases get the same "missing" dialog.
			if (!udevRulesFile.canRead()) {
				MessageBox msg = new MessageBox(BASEPlugin.getActiveShell(),
						SWT.ICON_ERROR | SWT.ABORT);
				msg.setMessage("udev rules file is missing");
				msg.open();
				return;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// /lib/udev/rules.d is tried first; /etc/udev/rules.d is used only when the first path is
		// absent or is not a directory.
		File udevDir = new File("/lib/udev/rules.d");

		if (!udevDir.exists() || !udevDir.isDirectory()) {
			/* Try place #2 */
			udevDir = new File("/etc/udev/rules.d");
			if (!udevDir.exists() || !udevDir.isDirectory()) {
				MessageBox msg = new MessageBox(BASEPlugin.getActiveShell(),
						SWT.ICON_ERROR | SWT.ABORT);
				msg.setMessage("udev system directory is missing");
				msg.open();
				return;
			}
		}

		// Reached only after a readable rules file and an existing rules directory have been
		// found.
		linuxCopyRulesFile(udevRulesFile, udevDir);

	}

	private void linuxCopyRulesFile(File source, File destination) {
		// The destination is a directory, so cp keeps the source file name; passing an argument
		// array without a shell keeps paths that contain spaces as single arguments.
		String args[] = { "cp", source.getAbsolutePath(),
				destination.getAbsolutePath() };

		ProcessBuilder pb = new ProcessBuilder(args);
		Process proc = null;

		try {
			// Fails when the process cannot be started at all, for example if cp cannot be found,
			// and the user sees the generic copy error.
			proc = pb.start();
		} catch (IOException e) {
			e.printStackTrace();
			MessageBox msg = new MessageBox(BASEPlugin.getActiveShell(),
					SWT.ICON_ERROR | SWT.ABORT);
			msg.setMessage("Failed to copy rules file");
			msg.open();
			return;
		}

		try {
			// Blocks the calling UI thread until cp exits, which keeps the dialog below from
			// appearing before the copy has finished.
			proc.waitFor();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		int exitCode = proc.exitValue();

		// A non-zero status, such as cp being refused write access to the system rules directory,
		// produces the root hint; zero is treated as success.
		if (exitCode != 0) {
			MessageBox msg = new MessageBox(BASEPlugin.getActiveShell(),
					SWT.ICON_ERROR | SWT.ABORT);
			msg.setMessage("Failed to copy rules file. Are you running as root (required)?");
			msg.open();
		} else {
			MessageBox msg = new MessageBox(BASEPlugin.getActiveShell(),
					SWT.ICON_INFORMATION | SWT.OK);
			msg.setMessage("Seems Ok. Now reattach JTAGkey.");
			msg.open();
		}
	}

}
