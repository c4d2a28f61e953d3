/*
 * Recognises replies to the info-program command and reports whether their payload says execution
 * completed normally.
 */
package com.daltadex.base.tool.basim.comm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasimExecutionStateResponse extends BasimResponse {
    /**
     * \A and \z require the whole command string to be info-program, ignoring case.
     */
    static Pattern infoCommandPattern = Pattern.compile("\\Ainfo-program\\z",
            Pattern.CASE_INSENSITIVE);

    public BasimExecutionStateResponse() {
        super();
    }

    static final String NORMAL_TERMINATION_MESSAGE = "execution completed normally";

    public boolean matchesCommand(String commandString) {
        Matcher m = infoCommandPattern.matcher(commandString);
        return m.find();
    }

    public boolean isNormalCompletion() {
        // Compared ignoring case; any other payload text counts as not normal.
        return getPayloadString().equalsIgnoreCase(NORMAL_TERMINATION_MESSAGE);
    }
}
