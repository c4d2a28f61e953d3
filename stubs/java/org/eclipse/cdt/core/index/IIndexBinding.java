// Stand-in for the Eclipse/CDT host API: a binding of the CDT index.
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.dom.ast.IBinding;

public interface IIndexBinding extends IBinding {
}
