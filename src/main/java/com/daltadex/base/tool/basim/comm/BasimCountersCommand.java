package com.daltadex.base.tool.basim.comm;

/**
 * Sends the "stats-counters" query; its reply is parsed by BasimCountersResponse.
 */
public class BasimCountersCommand extends BasimCommand {
    // TODO: add ProcessDMContext as a back-reference to which core this counts...
    public BasimCountersCommand() {
        super("stats-counters");
    }

    public BasimCountersCommand(long qId) {
        super(qId, "stats-counters");
    }
}
