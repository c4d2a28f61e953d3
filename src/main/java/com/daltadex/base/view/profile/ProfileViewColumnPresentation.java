/*
 * Describes the three columns of the profile tree (segment, hits, time), all shown at first, with
 * ids built from the plugin ID. The segment header is picked from the profile mode held by the
 * context given to init, so init must run before getHeader is asked for that column.
 */
package com.daltadex.base.view.profile;

import com.daltadex.base.BASEPlugin;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.resource.ImageDescriptor;

public class ProfileViewColumnPresentation implements IColumnPresentation {

	public static final String ID = BASEPlugin.getPluginID()+".PROFILE_COLUMN_PRESENTATION_ID";
	public static final String COL_SEG = ID+".COL_SEGMENT_NAME";
	public static final String COL_HITS = ID+".COL_HITS";
	public static final String COL_TIME = ID+".COL_TIME";
	
	/**
	 * Set only by init; getHeader reads its mode on each call, so a mode switch changes the
	 * segment header at the next query.
	 */
	ProfilePresentationContext context;
		

	public void init(IPresentationContext presentationContext) {
		// The cast throws ClassCastException for any other context type.
		context = (ProfilePresentationContext)presentationContext;
	}

	public void dispose() {
	}
	
	ProfilePresentationContext getContext(){
		return context;
	}

	public String[] getAvailableColumns() {
		return new String[]{COL_SEG, COL_HITS, COL_TIME};
	}

	public String[] getInitialColumns() {		
		return getAvailableColumns();
	}

	/**
	 * Ids other than the three columns get null; for example, COL_SEG in LINE mode yields "Line".
	 */
	public String getHeader(String id) {
		if(COL_SEG.equals(id)){
			switch(getContext().getProfileMode()){
			case FUNCTION:
				return "Function";
			case INSTRUCTION:
				return "Instruction address";
			case LINE:
				return "Line";
			default:
				return "Segment";
			}
		} else if (COL_HITS.equals(id)){
			return "Hits";
		} else if (COL_TIME.equals(id)){
			return "Time [cycles]";
		}
		return null;
	}

	public ImageDescriptor getImageDescriptor(String id) {
		return null;
	}

	public String getId() {
		return ID;
	}
	
	public boolean isOptional(){
		return true;
	}
}
