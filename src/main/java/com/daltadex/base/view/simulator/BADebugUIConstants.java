package com.daltadex.base.view.simulator;

/**
 * Constants related to the BA debug UI.
 * 
 */
public class BADebugUIConstants {

    /** ID of the simulator state view. */
    public static final String ID_STATE_VIEW = "com.daltadex.base.view.StateView";
    
    /** ID of simulator profile view. */
    public static final String ID_PROFILE_VIEW = "com.daltadex.base.view.ProfileView";
    
    /** ID of profile view refresh actions. */
    public static final String ID_PROFILE_VIEW_REFRESH = ID_PROFILE_VIEW + ".actions.refresh";
    
    /** ID of profile view change mode action. */
    public static final String ID_PROFILE_VIEW_MODE = ID_PROFILE_VIEW  + ".actions.mode";

    /** ID of refresh action. */
    public static final String ID_COUNTERS_VIEW_REFRESH = ID_STATE_VIEW + ".actions.refresh";
    
    /** ID of set reference counter action. */
    public static final String ID_COUNTERS_VIEW_SETREF = ID_STATE_VIEW  + ".actions.setref";

}
