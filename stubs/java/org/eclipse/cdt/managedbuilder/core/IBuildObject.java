// Stand-in for the Eclipse/CDT host API: an object of the managed build model, known by its id.
package org.eclipse.cdt.managedbuilder.core;

public interface IBuildObject {
	String getId();
}
