package com.daltadex.base.runtime.utility;

import java.io.File;

/**
 * Source file, line and function of a program address; an unknown part is null (file, function)
 * or -1 (line).
 */
public class SourceLocation {

	private final File file;
	private final int lineNumber;
	private final String functionName;

	public SourceLocation(File file, int lineNumber, String functionName) {
		this.file = file;
		this.lineNumber = lineNumber;
		this.functionName = functionName;
	}

	public File getFile() {
		return file;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public String getFunctionName() {
		return functionName;
	}

	/**
	 * @return "file:line", the key under which the profile merges addresses of one source line.
	 */
	public String getLineSignature() {
		return file + ":" + lineNumber; //$NON-NLS-1$
	}

	/**
	 * @return "file:function", the key under which the profile merges addresses of one function.
	 */
	public String getFunctionSignature() {
		// Same rule for functions: an unknown file and function give "null:null".
		return file + ":" + functionName; //$NON-NLS-1$
	}
}
