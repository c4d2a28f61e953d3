// Stand-in for the Eclipse/CDT host API: where a file of the CDT index is.
package org.eclipse.cdt.core.index;

import java.net.URI;

public interface IIndexFileLocation {
	URI getURI();
}
