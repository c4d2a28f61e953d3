package com.daltadex.base.view;

import com.daltadex.base.BASEPlugin;

import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * BASE's variant of AbstractDebugView, which wires up the preference bundle
 * and various parts of the AbstractDebugView's event cycle to boilerplate
 * implementations.
 */
public abstract class BaViewPart extends AbstractDebugView {
	
	/**
	 * All views share the plugin's preference store.
	 */
	protected IPreferenceStore getPreferenceStore() {
		return BASEPlugin.getDefault().getPreferenceStore();
	}
	
	/**
	 * Returning null means the view has no help context.
	 */
	protected String getHelpContextId() {
		return null;
	}
	
	/**
	 * Add context menu providers for the view's context menu. 
	 */
	protected void fillContextMenu(IMenuManager menu) {
		
	}

	/**
	 * Add toolbar actions to the view's toolbar
	 */
	protected void configureToolBar(IToolBarManager tbm) {
		
	}
	
}
