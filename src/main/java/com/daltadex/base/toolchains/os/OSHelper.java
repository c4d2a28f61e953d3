package com.daltadex.base.toolchains.os;

import java.io.File;

/**
 * File name helpers for the files handed to the toolchain programs.
 */
public class OSHelper {

	/**
	 * Returns the absolute file name escaped for a quoted string value: backslashes and double
	 * quotes get a backslash, so Windows paths such as C:\tmp\a.in survive as C:\\tmp\\a.in.
	 */
	public static String getEscapedFilename(File file) {
		// Backslashes are doubled before quotes are escaped; the other order would double the
		// backslash just added before each quote.
		return file.getAbsolutePath().replace("\\", "\\\\").replace("\"", "\\\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
