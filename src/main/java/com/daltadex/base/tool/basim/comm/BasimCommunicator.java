package com.daltadex.base.tool.basim.comm;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.launch.LaunchUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;

/**
 * Class providing functionality for talking back-and-forth with basim.
 * 
 * Functions:
 * 
 * 1) Send a command to basim's input
 * 
 * 2) Parse basim stdout and stderr, and convert it to IBasimResponse classes
 * 
 * 3) Generate IBasimResponse class for various events sensed in stdout/stderr
 * 
 * 4) Allow listener functionality via Observer pattern
 * 
 * 
 */
public class BasimCommunicator implements Closeable, IStreamsProxy {


    protected Process simProcess;
    protected boolean simInCommandline = false;
    protected InputStream simOut;
    protected InputStream simErr;
    protected OutputStream simIn;

    protected BufferedReader simOutReader;
    protected BufferedReader simErrReader;
    protected BufferedWriter simInWriter;

    // thread that processes SimOut and SimErr
    private OutputProcessor simOutProcessor = null;
    /**
     * Each processor owns one reader; close() interrupts both and closes the streams under the
     * readers, and the writer.
     */
    private OutputProcessor simErrProcessor = null; // this uses SimOutProcessor,
                                    // it just looks cleaner to have 2 objects!

    long qIdCounter;

    ReponseListenerDirectory listeners;

    public BasimCommunicator(Process p) {
        qIdCounter = 1;
        listeners = new ReponseListenerDirectory();
        attachToProcess(p);
    }

    public BasimCommunicator(InputStream simOut, InputStream simErr,
            OutputStream simIn) {
        qIdCounter = 1;
        listeners = new ReponseListenerDirectory();
        simProcess = null;
        this.simOut = simOut;
        this.simErr = simErr;
        this.simIn = simIn;
        createBufferedReaders();
    }


    private void attachToProcess(Process p) {
        simProcess = p;
        simOut = p.getInputStream();
        simErr = p.getErrorStream();
        simIn = p.getOutputStream();
        createBufferedReaders();
    }


    private void createBufferedReaders() {
        if (null != simOut) {
            simOutReader = new BufferedReader(new InputStreamReader(simOut));
        }
        if (null != simErr) {
            simErrReader = new BufferedReader(new InputStreamReader(simErr));
        }
        if (null != simIn) {
            simInWriter = new BufferedWriter(new OutputStreamWriter(simIn));
        }
        // Created even when a stream is null; such a processor then throws NullPointerException in
        // run and keeps printing it until closing is set.
        simOutProcessor = new OutputProcessor("sim-stdout-processor",
                simOutReader);
        simErrProcessor = new OutputProcessor("sim-stderr-processor",
                simErrReader);
    }

    public synchronized void go() {
        // Reset so that go() after close() lets the threads run again; a thread that has already
        // finished cannot be restarted, so go() does nothing for it.
        closing = false;
        if (null != simOutProcessor) {
            if (simOutProcessor.getState() == Thread.State.NEW) {
                simOutProcessor.start();
            }
        }
        if (null != simErrProcessor) {
            if (simErrProcessor.getState() == Thread.State.NEW) {
                simErrProcessor.start();
            }
        }
    }

    public boolean isRunning() {
        if (null != simOutProcessor) {
            if (simOutProcessor.isAlive()) {
                return true;
            }
        }
        if (null != simErrProcessor) {
            if (simErrProcessor.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set by close() and read by the processor threads without locking, hence volatile.
     */
    private volatile boolean closing = false;

    @Override
    public synchronized void close() {
        closing = true;
        if (null != simOutProcessor) {
            if (simOutProcessor.isAlive()) {
                //it's heading for unreachable code, maybe we can break it out?
                simOutProcessor.interrupt();
            }
        }
        if (null != simErrProcessor) {
            if (simErrProcessor.isAlive()) {
                // it's heading for unreachable code, maybe we can break it out?
                simErrProcessor.interrupt();
            }
        }
        // A reader's close waits for the lock that a readLine blocked in it holds, so the stream
        // under it is closed instead.
        if (null != simOut) {
            LaunchUtilities.closeQuietly(simOut);
        }
        if (null != simErr) {
            LaunchUtilities.closeQuietly(simErr);
        }
        if (null != simInWriter) {
            LaunchUtilities.closeQuietly(simInWriter);
        }
    }

    protected class OutputProcessor extends Thread implements IStreamMonitor {
        BufferedReader reader;

        public OutputProcessor(String procName, BufferedReader reader) {
            super(procName);
            this.reader = reader;
        }

        public void run() {
            String responseString = null;
            do {
                // exitValue throws IllegalThreadStateException while the process runs, so a normal
                // return means the process has ended.
                if (simProcess != null) {
                    try {
                        simProcess.exitValue();
                        //no exception at this point, so we're dead: the lines still in the pipe
                        // are dispatched first
                        try {
                            while ((responseString = reader.readLine()) != null) {
                                responseReceived(responseString);
                            }
                        } catch (IOException e) {
                            // closed meanwhile: nothing more to read
                        }
                        // TODO something with the dispatcher
                        // Both processors see the exit; only the stdout one, where basim's
                        // responses come, reports it.
                        if (this == simOutProcessor) {
                            dispatchResponse(new BasimTerminatedResponse(
                                    simProcess.exitValue()));
                        }
                        return;
                    } catch (IllegalThreadStateException e) {
                        // process is still running
                    }
                }
                try {
                    // With bare streams, reading only happens when data is ready, so readLine does
                    // not block shutdown.
                    if ((null == simProcess) && (!reader.ready())) {
                        Thread.yield(); // can't block so yield while waiting
                    } else {
                        responseString = reader.readLine();
                        responseReceived(responseString);
                    }
                    // Without a process the thread stops once both streams are drained, so it may
                    // stop before late output arrives.
                    if ((null == simProcess) && (!simOutReader.ready())
                            && (!simErrReader.ready())) {
                        return;
                    }
                } catch (IOException e) {
                    // this will probably be called from a reader being closed
                    // while someone is still trying to read it...
                    if (closing) {
                        return;
                    }
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    // this will probably be called from a reader being closed
                    // while someone is still trying to read it...
                    if(closing) {
                        return;
                    }
                    e.printStackTrace();
                }
            } while(!closing);
        }

        private void responseReceived(String responseString) {
            // Blank lines are dropped: not stored, not sent to listeners, not parsed.
            if (null == responseString || responseString.isEmpty()) {
                return;
            }
            // Every non-empty line is kept for the whole session, so the contents buffer grows
            // without limit.
            contents.append(responseString + '\n');

            for (Object l : pListeners.getListeners()) {
                ((IStreamListener) l).streamAppended(responseString + '\n',
                        this);
            }
            processResponseString(responseString);
        }

        // Listener handling and contents buffer
        private final ListenerList pListeners = new ListenerList();
        private final StringBuffer contents = new StringBuffer();

        @Override
        public void addListener(IStreamListener listener) {
            pListeners.add(listener);
        }

        @Override
        public String getContents() {
            return contents.toString();
        }

        @Override
        public void removeListener(IStreamListener listener) {
            pListeners.remove(listener);
        }

    }

    /**
     * Object method.
     * 
     * Responsible for reading the responseString, determining what kind of
     * response it is, and parsing it into an object at the correct level of
     * capability
     * 
     * @param responseString
     */
    protected void processResponseString(String responseString) {
        IBasimResponse response = null;

        // if it is a machine interface response:
        if (BasimResponse.isMachineInterfaceResponse(responseString)) {
            // Lines that are not machine-interface responses give null, which dispatchResponse
            // ignores.
            response = parseMIResponseString(responseString);
        }
        dispatchResponse(response);
    }

    protected void dispatchResponse(IBasimResponse response) {
        if (null != response) {
            List<IBasimResponseListener> interestedListeners = listeners
                    .getInterestedListeners(response);
            for (IBasimResponseListener il : interestedListeners) {
                il.handleBasimResponse(response);
            }
        }
    }

    protected IBasimResponse parseMIResponseString(String responseString) {
        // read into generic response
        BasimResponse gResponse = new BasimResponse();
        if (!gResponse.parseResponse(responseString)) {
            // error occurred, so just log it and move on
            // TODO make a more graceful recovery
            BASEPlugin.logError("Error passing response string: "
                    + responseString);
            return null;
        }

        // read into context-aware request
        BasimResponse xResponse = null;
        // Order matters: the more specific response classes are tried before BasimInfoResponse,
        // and the generic response is the fallback.
        xResponse = tryResponseClass(gResponse.getCommandString(),
                responseString, BasimCountersResponse.class);
        if (null != xResponse) {
            return xResponse;
        }
        xResponse = tryResponseClass(gResponse.getCommandString(),
                responseString, BasimProfileResponse.class);
        if (null != xResponse) {
            return xResponse;
        }
        xResponse = tryResponseClass(gResponse.getCommandString(),
                responseString, BasimInfoDbgchnResponse.class);
        if (null != xResponse) {
            return xResponse;
        }
        xResponse = tryResponseClass(gResponse.getCommandString(),
                responseString, BasimExecutionStateResponse.class);
        if (null != xResponse) {
            return xResponse;
        }
        xResponse = tryResponseClass(gResponse.getCommandString(),
                responseString, BasimInfoRs232chnResponse.class);
        if (null != xResponse) {
            return xResponse;
        }
        xResponse = tryResponseClass(gResponse.getCommandString(),
                responseString, BasimInfoRs232StatusResponse.class);
        if (null != xResponse) {
            return xResponse;
        }

        xResponse = tryResponseClass(gResponse.getCommandString(),
                responseString, BasimInfoSimulatorResponse.class);
        if (null != xResponse) {
            return xResponse;
        }

        xResponse = tryResponseClass(gResponse.getCommandString(),
                responseString, BasimInfoResponse.class);
        if (null != xResponse) {
            return xResponse;
        }

        // return "generic"
        return gResponse;
    }

    private BasimResponse tryResponseClass(String commandString,
            String responseString, Class<? extends BasimResponse> rc) {
        BasimResponse rsp = null;
        try {
            // Each response class needs a public no-argument constructor.
            rsp = rc.newInstance();
        } catch (InstantiationException e) {
            BASEPlugin.logError(e);
            return null;
        } catch (IllegalAccessException e) {
            BASEPlugin.logError(e);
            return null;
        }
        if (rsp.matchesCommand(commandString)) {
            if (rsp.parseResponse(responseString)) {
                return rsp;
            }
        }
        return null;
    }

    protected synchronized long queueQuery(String query,
            IBasimResponseListener listener) {
        // if query is not null, register the listener (if any) under a new
        // query id, send the query, and return the query id
        long issuedQId = qIdCounter;
        if ((null != query)) {
            if (null != listener) {
                // The listener is registered before the query is written, so a fast reply still
                // finds it.
                listeners.addListener(issuedQId, listener);
            }
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append(qIdCounter++);
            sb.append(",");
            sb.append("\"" + query + "\"");
            sb.append("}\n");
            // Every query is followed by a "cont" command with query id 0.
            sb.append("{0,\"cont\"}\n");
            try {
                simInWriter.write(sb.toString());
                simInWriter.flush();
            } catch (IOException e) {
                if (!closing) {
                    BASEPlugin.logError("Error sending query to basim: ", e);
                }
            }
            return issuedQId;
        }
        // 0 means nothing was sent; real ids start at 1.
        return 0;
    }

    protected long queueQuery(String query) {
        return queueQuery(query, null);
    }

    public void queueCommand(BasimCommand command,
            IBasimResponseListener listener) {
        long qId = queueQuery(command.getCommandText(), listener);
        command.setQueryId(qId);
    }

    public void queueCommand(BasimCommand command) {
        queueCommand(command, null);
    }

    public void registerResponseListener(
            Class<? extends IBasimResponse> responseClass,
            IBasimResponseListener listener) {
        listeners.addListener(responseClass, listener);
    }

    @Override
    public void write(String input) throws IOException {
    }

    @Override
    public IStreamMonitor getErrorStreamMonitor() {
        return simErrProcessor;
    }

    @Override
    public IStreamMonitor getOutputStreamMonitor() {
        return simOutProcessor;
    }
}
