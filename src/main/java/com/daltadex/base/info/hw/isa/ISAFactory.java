/*
 * Builds ISA objects for lookup and for selection lists, and each call to createAll() makes new
 * instances. BA2 is the only ISA listed there, so create() finds only "BA2", case-insensitively,
 * and returns null for anything else.
 */
package com.daltadex.base.info.hw.isa;

public class ISAFactory {

    public static ISA create(String shortName) {
        if (shortName == null) return null;
        for (ISA isa : createAll()) {
            if (isa.toString().equalsIgnoreCase(shortName)) return isa;
        }
        return null;
    }

    public static ISA[] createAll() {
        ISA[] isas = {new BA2()};
        return isas;
    }

    public static ISA createDefault() {
        return new BA2();
    }

    public static String[][] createCombo2StringList() {
        return ISAFactory.createCombo2StringList(ISAFactory.createAll());
    }

    public static String[][] createCombo2StringList(ISA[] isas) {
        String[][] isaSelection = new String[isas.length][2];
        for (int i = 0; i < isas.length; i++) {
            isaSelection[i][0] = isas[i].getLongName();
            // Rows are {long name, short name}, for example {"Beyond BA2 ISA", "BA2"}.
            isaSelection[i][1] = isas[i].toString();
        }
        return isaSelection;
    }

}
