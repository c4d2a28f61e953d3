// Stand-in for the Eclipse/CDT host API: the string variables the launch code uses: ${workspace_loc}, the workspace folder, and
// ${workspace_loc:/path}, the location of an existing resource of the workspace.
package org.eclipse.core.variables;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class StringVariableManager implements IStringVariableManager {
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}:]*)(?::([^}]*))?\\}");

	public String performStringSubstitution(String expression) throws CoreException {
		StringBuilder result = new StringBuilder();
		Matcher m = VARIABLE.matcher(expression);
		while (m.find()) {
			// Only workspace_loc is defined in this stub, while Eclipse has more variables such as
			// project_loc, so any other name fails here.
			if (!m.group(1).equals("workspace_loc"))
				throw error("Reference to undefined variable " + m.group(1));
			File location = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
			if (m.group(2) != null) {
				location = new File(location, m.group(2));
				if (!location.exists())
					throw error("Variable references non-existent resource : " + m.group());
			}
			m.appendReplacement(result, Matcher.quoteReplacement(location.getPath()));
		}
		m.appendTail(result);
		return result.toString();
	}

	public String generateVariableExpression(String varName, String arg) {
		return "${" + varName + (arg == null ? "" : ":" + arg) + "}";
	}

	private static CoreException error(String message) {
		return new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.variables", message));
	}
}
