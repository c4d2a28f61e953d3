/*
 * Looks up processors by short or long name and builds selection lists, all from the array
 * createAll returns. Every call builds fresh CPU objects.
 */
package com.daltadex.base.info.hw.cpu;

public class CPUFactory {

	/**
	 * Matches toString case-insensitively, e.g. "ba22" returns a new BA22; a null or unknown name
	 * returns null.
	 */
	public static CPU create(String shortName) {
		if(shortName == null)
			return null;
		for(CPU cpu : createAll()) {
			if(cpu.toString().equalsIgnoreCase(shortName))
				return cpu;
		}
		return null;
	}

	public static CPU createByLongName(String longName) {
		if(longName == null)
			return null;
		for(CPU cpu : createAll()) {
			if(cpu.getLongName().equalsIgnoreCase(longName))
				return cpu;
		}
		return null;
	}

	public static CPU[] createAll() {
		// This order also sets the row order of both selection lists.
		return new CPU[]{new BA25(), new BA22(), new BA21()};
	}

	public static String[] createComboStringList() {
		return createComboStringList(createAll());
	}

	public static String[] createComboStringList(CPU[] cpus) {
		String[] cpuSelection = new String[cpus.length];
		for(int i = 0; i < cpus.length; i++) {
			cpuSelection[i] = cpus[i].getLongName();
		}
		return cpuSelection;
	}

	public static String[][] createCombo2StringList() {
		return createCombo2StringList(createAll());
	}

	/**
	 * Each row pairs the long name with the short name, e.g. {"Beyond BA25", "BA25"}.
	 */
	public static String[][] createCombo2StringList(CPU[] cpus) {
		String[][] cpuSelection = new String[cpus.length][2];
		for(int i = 0; i < cpus.length; i++) {
			cpuSelection[i][0] = cpus[i].getLongName();
			cpuSelection[i][1] = cpus[i].toString();
		}
		return cpuSelection;
	}
}
