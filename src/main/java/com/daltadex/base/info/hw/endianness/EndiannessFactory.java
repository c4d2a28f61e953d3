/*
 * Builds Endianness instances and the string arrays that fill selection lists. Every method starts
 * from createAll(), which makes new BigEndian and LittleEndian objects on each call, so callers
 * never share instances. create() looks a short name up among them. The combo methods turn them
 * into plain names or {long name, short name} rows, in the order createAll() returns them.
 */
package com.daltadex.base.info.hw.endianness;

public class EndiannessFactory {

    public static Endianness create(String shortName) {
        if  (shortName == null) return null;
        for (Endianness e : createAll()) {
            // Both sides are lowercased, so "BIG" or "Big" yields a new BigEndian; a name that
            // matches no entry falls through to null.
            if (e.toString().toLowerCase().equals(shortName.toLowerCase())) return e;
        }
        return null;
    }

    public static Endianness[] createAll() {
        Endianness[] endiannesses = {new BigEndian(), new LittleEndian()};
        return endiannesses;
    }

    /**
     * Builds a new BigEndian directly, the same kind as the first entry of createAll().
     */
    public static Endianness createDefault() {
        return new BigEndian();
    }

    public static String[] createComboStringList() {
        return EndiannessFactory.createComboStringList(EndiannessFactory.createAll());
    }

    public static String[] createComboStringList(Endianness[] endiannesses) {
        String[] endiannessSelection = new String[endiannesses.length];
        for (int i = 0; i < endiannesses.length; i++) {
            endiannessSelection[i] = endiannesses[i].toString();
        }
        return endiannessSelection;
    }

    public static String[][] createCombo2StringList() {
        return EndiannessFactory.createCombo2StringList(EndiannessFactory.createAll());
    }

    public static String[][] createCombo2StringList(Endianness[] endiannesses) {
        String[][] endiannessSelection = new String[endiannesses.length][2];
        for (int i = 0; i < endiannesses.length; i++) {
            // Neither kind overrides getLongName(), so column 0 falls back to the short name and a
            // row reads {"big", "big"}.
            endiannessSelection[i][0] = endiannesses[i].getLongName();
            endiannessSelection[i][1] = endiannesses[i].toString();
        }
        return endiannessSelection;
    }

}
