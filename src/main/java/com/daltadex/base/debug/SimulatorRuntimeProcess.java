package com.daltadex.base.debug;

import com.daltadex.base.tool.basim.comm.BasimCommunicator;

import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.core.model.RuntimeProcess;

/**
 * Runtime process whose streams are served by the simulator communicator.
 */
public class SimulatorRuntimeProcess extends RuntimeProcess {

    /**
     * Communicator used as this process's streams proxy.
     */
    private BasimCommunicator com;
    
    /**
     * Wraps an already started process; the communicator is kept only to serve as the streams
     * proxy, not to start or stop anything.
     */
    public SimulatorRuntimeProcess(final ILaunch launch, 
                                   final Process process, 
                                   final String name, 
                                   final Map attributes,
                                   final BasimCommunicator communicator) {
        // The superclass constructor may ask for a streams proxy before the field below is
        // assigned; createStreamsProxy returning null covers that window.
        super(launch, process, name, attributes);
        com = communicator;
    }
    
    /**
     * Returns the simulator communicator as the streams proxy of this process.
     */
    @Override
    public IStreamsProxy getStreamsProxy() {
        // Callers get the communicator even though no proxy was built by the superclass; null if
        // the communicator passed in was null.
        return com;
    }

    /**
     * Returns null so that no default streams proxy is created.
     */
    @Override
    protected IStreamsProxy createStreamsProxy() {
        return null;
    }
}
