package com.daltadex.base.view.simulator;

import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/**
 * View model adapter that provides no view model provider.
 */
public class NullSimulatorVMAdapter extends AbstractVMAdapter {

    /**
     * Dummy method. Do nothing.
     */
    @Override
    protected IVMProvider createViewModelProvider(IPresentationContext presentationContext)
    {
        // No provider is created, so a viewer given this adapter shows no view model content.
        return null;
    }

}
