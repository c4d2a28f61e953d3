package com.daltadex.base.view.profile;

import com.daltadex.base.runtime.datamodel.profile.ExecutionProfile;

import org.eclipse.debug.internal.ui.viewers.model.provisional.PresentationContext;

/**
 * Presentation context that carries the profile mode as the "ProfileMode" property, so views
 * sharing it agree on function, line or instruction display.
 */
public class ProfilePresentationContext extends PresentationContext {

	/** Create a new presentation context in function mode.  The Id must be set
	 *  to ensure that the proper filter transforms are used.
	 *  @param Id  the ID (usually the ID of the viewer part)
	 */
	public ProfilePresentationContext(String Id){
		this(Id, ExecutionProfile.ProfileMode.FUNCTION);
	}

	/** Create a new presentation context.  The Id must be set
	 *  to ensure that the proper filter transforms are used.
	 *  @param Id  the ID (usually the ID of the viewer part)
	 *  @param mode the mode (function/line/instruction)
	 */
	public ProfilePresentationContext(String Id, ExecutionProfile.ProfileMode mode){
		super(Id);
		setProfileMode(mode);
	}

	public void setProfileMode(ExecutionProfile.ProfileMode mode){
		setProperty("ProfileMode", mode);
	}

	public ExecutionProfile.ProfileMode getProfileMode(){
		// An unset property yields null, which falls back to FUNCTION, so callers never see a null
		// mode.
		ExecutionProfile.ProfileMode pm = (ExecutionProfile.ProfileMode)getProperty("ProfileMode");
		if(pm == null){
			pm = ExecutionProfile.ProfileMode.FUNCTION;
		}
		return pm;
	}

	/**
	 * Cycles FUNCTION to LINE to INSTRUCTION and back to FUNCTION; any other value restarts at
	 * FUNCTION. A null mode throws in the switch.
	 */
	public static ExecutionProfile.ProfileMode cycleProfileMode(ExecutionProfile.ProfileMode mode){
		switch(mode){
		case FUNCTION:
			return ExecutionProfile.ProfileMode.LINE;
		case LINE:
			return ExecutionProfile.ProfileMode.INSTRUCTION;
		case INSTRUCTION:
			return ExecutionProfile.ProfileMode.FUNCTION;
		default:
			return ExecutionProfile.ProfileMode.FUNCTION;
		}
	}

	/**
	 * Stores the next mode in the context and returns it, so the caller can refresh headers and
	 * views.
	 */
	public ExecutionProfile.ProfileMode cycleProfileMode(){
		ExecutionProfile.ProfileMode pm = ProfilePresentationContext.cycleProfileMode(getProfileMode());
		setProfileMode(pm);
		return pm;
	}
}
