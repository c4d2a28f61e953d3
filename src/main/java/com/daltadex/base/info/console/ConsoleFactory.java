/*
 * Maps a configuration name, compared case-insensitively, to a new console instance of the
 * matching subclass.
 */
package com.daltadex.base.info.console;

public class ConsoleFactory {

	public static Console createByConfigName(String name) {
		if(name.equalsIgnoreCase("internal")) {
			return new InternalConsole();
		} else if(name.equalsIgnoreCase("putty")) {
			return new PuTTYConsole();
		} else if(name.equalsIgnoreCase("xterm")) {
			return new XtermConsole();
		} else if(name.equalsIgnoreCase("file")) {
			return new FileConsole();
		}
		// Any other name yields null, while a null name throws a NullPointerException at the first
		// comparison.
		return null;
	}
}
