/*
 * Holds a basim command's text and the query id it was sent under; both constructors without an id
 * start the id at 0.
 */
package com.daltadex.base.tool.basim.comm;

public class BasimCommand {

    public enum ResponseRequirement {
        REQUIRED,
        OPTIONAL,
        NOT_REQUIRED
    }

    protected long qId;
    protected String commandText;

    public BasimCommand() {
        commandText = null;
        qId = 0L;
    }

    public BasimCommand(String commandText) {
        qId = 0L;
        this.commandText = commandText;
    }

    public BasimCommand(long qId, String commandText) {
        this.qId = qId;
        this.commandText = commandText;
    }

    public String getCommandText() {
        return commandText;
    }

    public long getQueryId() {
        return qId;
    }

    /**
     * Set by BasimCommunicator.queueCommand after sending; stays 0 when the command text was null
     * and nothing was sent.
     */
    public void setQueryId(long queryId) {
        qId = queryId;
    }
}
