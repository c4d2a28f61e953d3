/*
 * Registers default values in the plugin's preference store. These are the ISA, endianness, CPU
 * and target toolchain taken from the factories' defaults, plus, for each toolchain, an internal
 * flag of true and an empty path. Only defaults are set, so values the user has stored still take
 * precedence.
 */
package com.daltadex.base.preferences;

import com.daltadex.base.BASEPlugin;
import com.daltadex.base.info.hw.endianness.Endianness;
import com.daltadex.base.info.hw.endianness.EndiannessFactory;
import com.daltadex.base.info.hw.isa.ISA;
import com.daltadex.base.info.hw.isa.ISAFactory;
import com.daltadex.base.info.toolchain.Toolchain;
import com.daltadex.base.info.toolchain.ToolchainFactory;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		initializeDefaultPreferences(BASEPlugin.getDefault().getPreferenceStore());
	}
	
	private static void initializeDefaultPreferences(IPreferenceStore store){
		ISA defaultISA = ISAFactory.createDefault();
		Endianness defaultEndianness = EndiannessFactory.createDefault();
		store.setDefault(PreferenceConstants.ISA, defaultISA.toString());
		store.setDefault(PreferenceConstants.ENDIANNESS, defaultEndianness.toString());
		// The CPU default comes from the default ISA, so the two stay consistent with each other.
		store.setDefault(PreferenceConstants.CPU, defaultISA.getDefaultCPU().toString());
		store.setDefault(PreferenceConstants.TOOLCHAIN_TARGET, ToolchainFactory.createDefault().toString());
		
		for(Toolchain toolchain : ToolchainFactory.createAll()){
			/* Set all toolchains to use internal toolchains by default */
			store.setDefault(PreferenceConstants.GetToolchainInternalKey(toolchain), true);
			// An empty path means no external directory; ToolchainPage passes a null root for a
			// blank path.
			store.setDefault(PreferenceConstants.GetToolchainPathKey(toolchain), "");
		}
	}

	

}
