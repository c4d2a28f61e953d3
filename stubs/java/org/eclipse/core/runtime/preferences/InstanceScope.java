// Stand-in for the Eclipse/CDT host API: the workspace preferences, in
// <workspace>/.metadata/.plugins/org.eclipse.core.runtime/.settings/<qualifier>.prefs.
package org.eclipse.core.runtime.preferences;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;

public final class InstanceScope implements IScopeContext {
	public static final IScopeContext INSTANCE = new InstanceScope();

	public IEclipsePreferences getNode(String qualifier) {
		File ws = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
		return PreferenceNode.forFile(new File(ws,
				".metadata/.plugins/org.eclipse.core.runtime/.settings/" + qualifier + ".prefs"), null);
	}
}
