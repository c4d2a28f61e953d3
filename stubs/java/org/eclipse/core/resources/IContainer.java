// Stand-in for the Eclipse/CDT host API: a resource that holds others (a project or a folder).
package org.eclipse.core.resources;

public interface IContainer extends IResource {
}
