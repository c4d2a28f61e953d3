package com.daltadex.base.info.console;

import java.io.File;

/**
 * Holds only the two files; nothing here opens or checks them, so a missing or unreadable file
 * shows up only where they are used.
 */
public class FileConsole extends Console {

	private File input;
	private File output;

	/**
	 * The simulator reads the console input from a file and writes its output to another.
	 */
	public FileConsole() {
		super("file", "file console", SimConnector.FILE);
	}

	/**
	 * Null until set; the simulator configuration then keeps its own input file name.
	 */
	public File getInput() {
		return input;
	}

	public void setInput(File input) {
		this.input = input;
	}

	/**
	 * Null until set; the simulator configuration then keeps its own output file name.
	 */
	public File getOutput() {
		return output;
	}

	public void setOutput(File output) {
		this.output = output;
	}
}
