/*
 * Extends the GDB debug services factory so a session can get one of three backend services
 * (simulator, JTAG proxy, PuTTY), plus its own command control, processes and registers services.
 * For a backend class, createService needs an ILaunchConfiguration among the optional arguments
 * and an ILaunch at index 1; otherwise it defers to the superclass. Each service is built in a
 * protected method, so a subclass can swap one out.
 */
package com.daltadex.base.debug.setup;

import com.daltadex.base.debug.BaMIRegisters;
import com.daltadex.base.debug.JtagProxyBackend;
import com.daltadex.base.debug.PuTTYBackend;
import com.daltadex.base.debug.SimulatorBackend;

import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.gdb.service.GDBProcesses;
import org.eclipse.cdt.dsf.gdb.service.GdbDebugServicesFactory;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class BaGdbDebugServicesFactory extends GdbDebugServicesFactory {

    public BaGdbDebugServicesFactory(String version) {
        super(version);
    }
    
    @Override
    public <V> V createService(Class<V> clazz, DsfSession session, Object ... optionalArguments) {
        // The branch matches when the requested class is SimulatorBackend or a subtype of it; the
        // other two branches test their backend classes the same way.
        if (SimulatorBackend.class.isAssignableFrom(clazz)) {
            for (Object arg : optionalArguments) {
                if (arg instanceof ILaunchConfiguration) {
                    // The launch is always read from index 1, wherever the configuration was
                    // found. With arguments (config, launch) the match happens at index 0. If no
                    // argument fits, the loop ends without returning.
                    if (optionalArguments.length >= 2 && optionalArguments[1] instanceof ILaunch) {
                        return (V) createBackendSimulatorService(session, (ILaunchConfiguration)arg, (ILaunch)optionalArguments[1]);
                    }
                }
            }    
        } else if (JtagProxyBackend.class.isAssignableFrom(clazz)) {
            for (Object arg : optionalArguments) {
                if (arg instanceof ILaunchConfiguration) {
                    if (optionalArguments.length >= 2 && optionalArguments[1] instanceof ILaunch) {
                        return (V) createBackendJtagProxyService(session, (ILaunchConfiguration)arg, (ILaunch)optionalArguments[1]);
                    }
                }
            }
        } else if (PuTTYBackend.class.isAssignableFrom(clazz)) {
            for (Object arg : optionalArguments) {
                if (arg instanceof ILaunchConfiguration) {
                    if (optionalArguments.length >= 2 && optionalArguments[1] instanceof ILaunch) {
                        return (V) createBackendPuTTYService(session, (ILaunchConfiguration)arg, (ILaunch)optionalArguments[1]);
                    }
                }
            }
        }
        // Other service classes, and backend requests whose arguments don't fit, go to the GDB
        // factory.
        return super.createService(clazz, session, optionalArguments);
    }
    
    protected SimulatorBackend createBackendSimulatorService(DsfSession session, ILaunchConfiguration lc, ILaunch launch) {
        return new SimulatorBackend(session, lc, launch);
    }
    
    protected JtagProxyBackend createBackendJtagProxyService(DsfSession session, ILaunchConfiguration lc, ILaunch launch) {
        return new JtagProxyBackend(session, lc, launch);
    }

    protected PuTTYBackend createBackendPuTTYService(DsfSession session, ILaunchConfiguration lc, ILaunch launch) {
        return new PuTTYBackend(session, lc, launch);
    }

    /**
     * Command control uses BaGdbJtagControl, built on a new CommandFactory.
     */
    protected ICommandControl createCommandControl(DsfSession session, ILaunchConfiguration config) {
        return new BaGdbJtagControl(session, config, new CommandFactory());
    }

    protected IProcesses createProcessesService(DsfSession session) {
        return new GDBProcesses(session);
    }

    /**
     * Register access for the session is served by BaMIRegisters.
     */
    protected IRegisters createRegistersService(DsfSession session) {
        return new BaMIRegisters(session);
    }
}
