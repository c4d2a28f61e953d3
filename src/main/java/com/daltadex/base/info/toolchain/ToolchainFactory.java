/*
 * Every method builds new toolchains through createAll(), which lists only ElfToolchain, so
 * lookups and the selection-list arrays all reflect that single entry. create() goes from an ID to
 * a toolchain and createFromName() goes from a readable name to one. Both compare
 * case-insensitively and return null on null or unmatched input.
 */
package com.daltadex.base.info.toolchain;

/**
 * Creates toolchains and maps between toolchain IDs and readable toolchain
 * names for UI display.
 */
public class ToolchainFactory {
    
    public static Toolchain create(String id) {
        if (id == null) return null;
        for (Toolchain t : createAll()) {
            if (t.toString().equalsIgnoreCase(id)) return t;
        }
        return null;
    }
    
    public static Toolchain createFromName(String name) {
        if (name == null) return null;
        for (Toolchain t : createAll()) {
            // Matches the readable name shown in the UI; for example, "ELF (Embedded)" finds
            // ElfToolchain.
            if (t.getReadableName().equalsIgnoreCase(name)) return t;
        }
        return null;
    }

    public static Toolchain[] createAll() {
        Toolchain[] toolchains = {new ElfToolchain()};
        return toolchains;
    }
    
    public static Toolchain createDefault() {
        // Builds a new ElfToolchain directly, the same kind as the only entry of createAll().
        return new ElfToolchain();
    }

    public static String[] createComboStringList() {
        return ToolchainFactory.createComboStringList(ToolchainFactory.createAll());
    }

    public static String[] createComboStringList(Toolchain[] toolchains) {
        String[] toolchainSelection = new String[toolchains.length];
        for (int i = 0; i < toolchains.length; i++) {
            // Only readable names go into this list, so mapping a chosen entry back to a toolchain
            // needs createFromName().
            toolchainSelection[i] = toolchains[i].getReadableName();
        }
        return toolchainSelection;
    }

    public static String[][] createCombo2StringList() {
        return ToolchainFactory.createCombo2StringList(ToolchainFactory.createAll());
    }

    /**
     * Each row is {readable name, ID}, for example {"elf (embedded)",
     * "com.daltadex.toolchain.gnu.ba.elf.base"}.
     */
    public static String[][] createCombo2StringList(Toolchain[] toolchains) {
        String[][] toolchainSelection = new String[toolchains.length][2];
        for (int i = 0; i < toolchains.length; i++) {
            toolchainSelection[i][0] = toolchains[i].getReadableName();
            // Column 1 uses getID() while create() compares toString(); the two agree unless a
            // subclass overrides getID().
            toolchainSelection[i][1] = toolchains[i].getID();
        }
        return toolchainSelection;
    }

}
