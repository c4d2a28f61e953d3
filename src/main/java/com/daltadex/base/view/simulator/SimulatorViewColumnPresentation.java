package com.daltadex.base.view.simulator;

import com.daltadex.base.BASEPlugin;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This is a column presentation class that defines and implements interface 
 * to composite view's columns. 
 */
public class SimulatorViewColumnPresentation implements IColumnPresentation {

    /** ID of this column presentation. */
    final public static String ID = BASEPlugin.getPluginID() + ".SIMULATOR_COLUMN_PRESENTATION_ID";     

    /** ID of the property column. */
    final public static String COL_ID = ID + ".COL_ID";
    
    /** ID of the value column. */
    final public static String COL_VALUE = ID + ".COL_VALUE";
    
    /**
     * Nothing to initialize.
     */
    public void init(IPresentationContext context) {}
    
    /** Nothing to dispose. */
    public void dispose() {}
    
    /**
     * Returns all available columns.
     */
    public String[] getAvailableColumns() {
       // The order is fixed: the property column first, then the value column, matching label
       // columns 0 and 1 of the state node.
       return new String[] { COL_ID, COL_VALUE };
    }
    
    /**
     * Returns initial columns.
     */
    public String[] getInitialColumns() {
       return getAvailableColumns();
    }

    /**
     * Column header informative string.
     */
    public String getHeader(String id) {
        if ( COL_ID.equals(id)) return "Property";
        if ( COL_VALUE.equals(id)) return "Value";
        // Gives null for any ID outside the two columns above.
        return null;
    }
    
    /** return no image. */
    public ImageDescriptor getImageDescriptor(String id) { return null; }
    
    
    public String getId() {
        return ID;
    }
    
    public boolean isOptional() {
        // Returns true, which marks this column presentation as optional.
        return true;
    }
}
