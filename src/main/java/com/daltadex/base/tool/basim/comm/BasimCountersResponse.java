/*
 * Parses the payload of a basim stats-counters reply into a final flag, an instruction count and a
 * cycle count. BasimCommunicator uses this class when matchesCommand accepts the command string
 * and parseResponse succeeds; otherwise it tries the next response class.
 */
package com.daltadex.base.tool.basim.comm;

import com.daltadex.base.BASEPlugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasimCountersResponse extends BasimResponse {
    /**
     * The payload must end with {flag,insns,cycles}, where flag is 0 or 1 and each count has at
     * most 16 digits, with whitespace allowed around fields. For example, "{1, 500, 820}" gives a
     * final value with 500 instructions and 820 cycles.
     */
    static Pattern countersResponsePattern = Pattern
            .compile("\\{\\s*([01])\\s*,\\s*(\\d{1,16})\\s*,\\s*(\\d{1,16})\\s*\\}\\z");
    static Pattern countersCommandPattern = Pattern.compile("\\Astats(?:-| )counters",
            Pattern.CASE_INSENSITIVE);

    /**
     * -1 means the counts have not been parsed.
     */
    protected long insnCount = -1;
    protected long cycleCount = -1;
    protected boolean finalValue = false;

    public BasimCountersResponse() {
        super();
    }

    public long getInstructionCount() {
        return insnCount;
    }

    public long getCycleCount() {
        return cycleCount;
    }

    public boolean isFinal() {
        return finalValue;
    }

    public boolean parseResponse(String responseString) {
        if (super.parseResponse(responseString)) { // populates payload
            Matcher matcher;
            matcher = countersResponsePattern.matcher(payload);
            // \z anchors the pattern to the end and start()==0 anchors it to the start, so the
            // whole payload must be the triple.
            if (matcher.find() && (matcher.start() == 0)) { // must match at
                                                            // start of payload
                try {
                    finalValue = (Integer.parseInt(matcher
                            .group(1)) == 1) ? true : false;
                    insnCount = Long.parseLong(matcher
                            .group(2));
                    cycleCount = Long.parseLong(matcher
                            .group(3));
                    return true;
                } catch (NumberFormatException e) {
                    BASEPlugin.logError("Error parsing basim payload ("
                            + responseString + ")", e);
                    return false;
                }
            }
        }
        return false;
    }

    public boolean matchesCommand(String commandString) {
        Matcher matcher;
        // Accepts command strings starting with stats-counters or "stats counters" in any case,
        // whatever follows.
        matcher = countersCommandPattern.matcher(commandString);
        return matcher.find();
    }
}
