// Stand-in for the Eclipse/CDT host API: the old preference table type, named only by a method that refuses to give one.
package org.eclipse.core.runtime;

public class Preferences {
}
