// Stand-in for the Eclipse/CDT host API: the place of a name in its file.
package org.eclipse.cdt.core.dom.ast;

public interface IASTFileLocation {
	int getNodeOffset();

	int getNodeLength();
}
