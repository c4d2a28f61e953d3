package com.daltadex.base.tool.basim;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class for reading/writing/storing/manipulating SimCfg files
 */
public class SimCfgDom {
    /**
     * Sections are kept in insertion order and names may repeat; toString and writeSimCfg emit
     * them in this order.
     */
    private final ArrayList<SimCfgSection> data;
    private SimCfgSection currentSection = null;
    /**
     * Absolute path of the last file read; writeSimCfg names it as the template when not null.
     */
    String inputFileName = null;

    public SimCfgDom() {
        data = new ArrayList<SimCfgSection>();
    }

    /**
     * Read in a sim.cfg file
     * @param inputFileName - name of the sim.cfg file
     * @throws IOException 
     */
    public SimCfgDom(String inputFileName) throws IOException {
        this();
        readSimCfg(inputFileName);
    }

    /**
     * Open subsequent <code>put</code> statements to a section
     * @param name - name of section to use for <code>put</code>
     */
    public SimCfgSection addSection(String name) {
        // The new section also becomes the target of the key-only put and get calls.
        currentSection = new SimCfgSection(name);
        data.add(currentSection);
        return currentSection;
    }

    /**
     * Open subsequent <code>put</code> statements to a section
     * @param sec - existing SimCfgSection to use for <code>put</code>
     */
    public SimCfgSection addSection(SimCfgSection sec) {
        // The same object is added again if it is already present, so it can appear twice in the
        // list.
        currentSection = sec;
        data.add(sec);
        return sec;
    }

    /**
     * Get the last section (i.e. the current section)
     * @return - the SimCfgSection that is the most recent
     */
    public SimCfgSection getCurrentSection() {
        return currentSection;
    }

    /**
     * Set the current section to an existing section
     * @param currentSection - SimCfgSection object that will be used for future <code>put</code>
     */
    public void setCurrentSection(SimCfgSection currentSection) {
        this.currentSection = currentSection;
    }

    /**
     * Get array of SimCfgSection objects
     * @return - SimCfgSection objects
     */
    public SimCfgSection[] getSections() {
        // Returns a new array, so removing sections while iterating over the result does not
        // disturb the list.
        return data.toArray(new SimCfgSection[data.size()]);
    }

    /**
     * Get array of SimCfgSection objects matching a section name
     * @param name - section name
     * @return - SimCfgSection array matching the section name
     */
    public SimCfgSection[] getSections(String name) {
        ArrayList<SimCfgSection> result = new ArrayList<SimCfgSection>();
        for (SimCfgSection sect : data) {
            // Exact, case-sensitive match; a section with a null name throws here.
            if (sect.getName().equals(name)) {
                result.add(sect);
            }
        }
        return result.toArray(new SimCfgSection[result.size()]);
    }

    /**
     * get the first SimCfgSection matching the name
     * @param name - section name to match
     * @return - first SimCfgSection matching the name, or null
     */
    public SimCfgSection getSection(String name) {
        for (SimCfgSection sect : data) {
            if (sect.getName().equals(name)) {
                return sect;
            }
        }
        return null;
    }

    /**
     * Add a name/value pair to a section
     * @param section - section identifying object created earlier
     * @param key - name (key) to add
     * @param value - value to add/replace for key
     * @return - previous value of key if replaced, null if not replaced
     */
    public Object put(SimCfgSection section, String key, Object value) {
        return section.put(key, value);
    }

    /**
     * Add a name/value pair to the current section (last created by addSection)
     * @param key - name to add
     * @param value - value to add/replace for key
     * @return - previous value of key if replaced, null if not replaced
     */
    public Object put(String key, Object value) {
        // Throws NullPointerException if no section has been added or set yet.
        return currentSection.put(key, value);
    }

    /**
     * Retrieve the value of the key in the specified section
     * @param section - section identifying object created earlier
     * @param key - name (key) to look up
     * @return - value that matches key (i.e. the key/value pair), null if key doesn't exist
     */
    public Object get(SimCfgSection section, String key) {
        return section.get(key);
    }

    /**
     * Retrieve the value of the key from the current section
     * @param key - name (key) to look up
     * @return - value that matches key in last section, null if key doesn't exist
     */
    public Object get(String key) {
        // Throws NullPointerException if no section has been added or set yet.
        return currentSection.get(key);
    }

    /**
     * Remove all sections with matching name
     * @param sectionName - the section name to be removed (exact match required)
     */
    public void remove(String sectionName) {
        // Iterates over a copy from getSections, so removing from the list inside the loop is
        // allowed.
        for (SimCfgSection section : getSections(sectionName)) {
            remove(section);
        }
    }

    /**
     * Remove a section
     * @param section - object to be removed
     */
    public void remove(SimCfgSection section) {
        // Removes the first element equal to it; two sections with the same name and entries count
        // as equal, as for HashMap.
        data.remove(section);
    }

    /**
     * Get the total number of entries over all sections in DOM
     * @return number of entries
     */
    public int size() {
        int result = 0;
        for (SimCfgSection sect : data) {
            // Counts key/value entries, not sections; empty sections add zero.
            result += sect.size();
        }
        return result;
    }

    /**
     * Read an existing sim.cfg file into the DOM structure
     * 
     * Does not support nested sections
     * @param filename - file name to read from
     * @return - true if no anomalous data found
     * @throws IOException - on any type of IO error
     */
    public boolean readSimCfg(String filename) throws IOException {
        boolean result = true;
        File file = new File(filename);
        if (!file.canRead()) {
            throw new IOException(
                    new StringBuilder("Can't read sim.cfg file: ")
                    .append(file.getAbsolutePath()).toString());
        }
        // Files over 4 MiB (4 * 1024 * 1024 = 4194304 bytes) are rejected before reading.
        if (file.length() > (4 * 1024 * 1024)) {
            throw new IOException(
                    new StringBuilder("File to long to be sim.cfg: ")
                    .append(file.getAbsolutePath()).toString());
        }
        inputFileName = file.getAbsolutePath();
        // readFileToString returns null on an IO error, which is then reported as an IOException.
        String content;
        try (FileInputStream in = new FileInputStream(file)) {
            content = readFileToString(in);
        }
        if (content == null) {
            throw new IOException(
                    new StringBuilder("Can't read sim.cfg file: ")
                    .append(file.getAbsolutePath()).toString());
        }
        content = filterOutCComments(content);
        
        String sLiteral = "\\w*";
        // A line ends at end of input or, since no MULTILINE flag is set, at a final line
        // terminator; trailing whitespace including a stray carriage return is allowed.
        String sEnd = "\\s*($|\\z)";

        // Matches lines that are blank or whitespace only, including those left by removed
        // comments.
        Pattern pEmpty = Pattern.compile(sEnd);

        Pattern pSectionStart = Pattern.compile("\\s*section\\s+(" + sLiteral + ")" + sEnd);
        Pattern pSectionEnd = Pattern.compile("\\s*end" + sEnd);

        String sKeyValueStart = "\\s*(" + sLiteral + ")\\s*=\\s*";
        Pattern pKeyNumericDec = Pattern.compile(sKeyValueStart + "([\\+\\-]?\\d+)" + sEnd);
        Pattern pKeyNumericHex = Pattern.compile(
                sKeyValueStart + "([\\+\\-]?)0x([0-9a-fA-F]+)" + sEnd);
        Pattern pKeyStringQuote = Pattern.compile(sKeyValueStart + "(\"[^\"]*\")" + sEnd);
        Pattern pKeyStringLiteral = Pattern.compile(sKeyValueStart + "(" + sLiteral + ")" + sEnd);
        Pattern pKeySomething = Pattern.compile(sKeyValueStart + "(.*)" + sEnd);

        Matcher m = null;
        String currentSectionName = null;
        // Only one section is open at a time; a "section" line inside a section falls through to
        // the key patterns, and a key line outside a section only sets result to false.
        for (String line : content.split("\n")) {
            if (!pEmpty.matcher(line).matches()) {
                if (currentSectionName == null) {
                    m = pSectionStart.matcher(line);
                    if (m.matches()) {
                        currentSectionName = m.group(1);
                        addSection(currentSectionName);
                    } else {
                        result = false;
                    }
                } else {
                    m = pSectionEnd.matcher(line);
                    if (m.matches()) {
                        currentSectionName = null;
                    } else {
                        // Order matters: the typed patterns come before the catch-all, so "x = 12"
                        // is stored as a Long and not as the string "12".
                        m = pKeyNumericDec.matcher(line);
                        if (m.matches()) {
                            // Long.parseLong accepts a leading '+', so "+5" gives 5; more than 19
                            // digits throws NumberFormatException out of this method.
                            Long val = Long.parseLong(m.group(2), 10);
                            put(m.group(1), val);
                        } else {
                            m = pKeyNumericHex.matcher(line);
                            if (m.matches()) {
                                // Sign and hex digits are joined before parsing, so "-0x10" gives
                                // -16.
                                Long val = Long.parseLong(m.group(2) + m.group(3), 16);
                                put(m.group(1), val);
                            } else {
                                m = pKeyStringQuote.matcher(line);
                                if (m.matches()) {
                                    // The quotes stay part of the stored value, so toString writes
                                    // it back with quotes.
                                    put(m.group(1), m.group(2));
                                } else {
                                    m = pKeyStringLiteral.matcher(line);
                                    if (m.matches()) {
                                        put(m.group(1), m.group(2));
                                    } else {
                                        m = pKeySomething.matcher(line);
                                        // find instead of matches, but the pattern spans the whole
                                        // line through "(.*)", so everything after '=' is kept as
                                        // a raw string.
                                        if (m.find()) {
                                            put(m.group(1), m.group(2));
                                        } else {
                                            result = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    private String readFileToString(InputStream is) {
        StringBuilder out = new StringBuilder();
        try {
            int read;
            char[] buffer = new char[65536]; // 64K chars
            // The file is always decoded as UTF-8, whatever the platform default.
            Reader reader = new InputStreamReader(is, "UTF-8");
            do {
                read = reader.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.append(buffer, 0, read);
                }
            } while (read >= 0);
        } catch (UnsupportedEncodingException uee) {
            return null;
        } catch (IOException ie) {
            return null;
        }

        return out.toString();
    }

    private String filterOutCComments(String in) {
        StringBuilder out = new StringBuilder();
        final int NORMAL = 0;
        final int C_COMMENT = 1;
        final int CPP_COMMENT = 2;
        boolean inString = false;
        int inComment = NORMAL;
        for (int i = 0; i < in.length(); i++) {
            switch (inComment) {
                case NORMAL:
                    switch (in.charAt(i)) {
                        case '"':
                            // Escaped quotes are not recognised; every '"' toggles the string
                            // state.
                            inString = !inString;
                        break;
                        case '\n':
                            // A string never spans lines, so an unclosed quote cannot hide
                            // comments on later lines.
                            inString = false;
                        break;
                        case '/':
                            if (inString == false && i + 1 < in.length()
                                    && in.charAt(i + 1) == '*') {
                                inComment = C_COMMENT;
                            }
                        if (inString == false && i + 1 < in.length()
                                && in.charAt(i + 1) == '/') {
                            inComment = CPP_COMMENT;
                        }
                        break;
                    }
                // The '/' that opens a comment is not copied, because the state has already
                // changed.
                if (inComment == NORMAL) {
                    out.append(in.charAt(i));
                }
                break;
                case C_COMMENT:
                    if (in.charAt(i) == '/' && in.charAt(i - 1) == '*') {
                        inComment = NORMAL;
                    }
                    // Newlines inside a block comment are kept so the following lines stay on
                    // their own lines.
                    if (in.charAt(i) == '\n') {
                        out.append(in.charAt(i));
                    }
                break;
                case CPP_COMMENT:
                    if (in.charAt(i) == '\n') {
                        out.append(in.charAt(i));
                        inComment = NORMAL;
                    }
                break;
            }
        }
        return out.toString();
    }

    /************************************************************************/
    /************************************************************************/
    // write out a file from the data
    /************************************************************************/
    /************************************************************************/
    /**
     * write out a basim sim.cfg file representing the data
     * @param f - existing, writeable, file
     * @throws IOException - if anything goes wrong
     */
    public void writeSimCfg(File f) throws IOException {
        // Overwrites the file; the writer is closed also when an append throws.
        FileWriter writer = new FileWriter(f, false);
        try {
            writer.append("/*\n");
            writer.append(" * This is temporary basim configuration\n");
            writer.append(new StringBuilder(" * autogenerated by BA SDK on ")
                    .append(Calendar.getInstance().getTime().toString()).append("\n").toString());
            if (inputFileName != null) {
                writer.append(new StringBuilder(" * using ").append(inputFileName)
                        .append(" as template.\n").toString());
            }
            writer.append(" */\n\n");
            writer.append(toString());
        } finally {
            writer.close();
        }
    }

    /**
     * Create, write, and return a temporary file with the basim sim.cfg contents
     * @return - the temporary file, or null if it could not be created or written
     */
    public File writeTemporarySimCfg() {
        File f = null;
        try {
            // Written to the default temp directory; deleteOnExit removes it when the JVM exits.
            f = File.createTempFile("sim.", ".cfg");
            f.deleteOnExit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (f != null) {
            try {
                writeSimCfg(f);
            } catch (IOException e) {
                // A partly written file is deleted, and null tells the caller the write failed.
                f.delete();
                f = null;
            }
        }
        return f;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (SimCfgSection sect : getSections()) {
            buf.append(new StringBuilder("section ").append(sect.getName()).append("\n").toString());
            for (Map.Entry<String, Object> entry : sect.entrySet()) {
                buf.append(new StringBuilder("  ").append(entry.getKey())
                        .append(" = ").append(entry.getValue().toString())
                        .append("\n").toString());
            }
            buf.append("end\n");
        }
        return buf.toString();
    }
}
