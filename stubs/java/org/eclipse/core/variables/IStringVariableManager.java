// Stand-in for the Eclipse/CDT host API: the expansion of ${name} and ${name:argument} variables in strings.
package org.eclipse.core.variables;

import org.eclipse.core.runtime.CoreException;

public interface IStringVariableManager {
	/** @throws CoreException for a variable that is not defined or refers to nothing */
	String performStringSubstitution(String expression) throws CoreException;

	String generateVariableExpression(String varName, String arg);
}
