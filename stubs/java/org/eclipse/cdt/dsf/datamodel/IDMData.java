// Stand-in for the Eclipse/CDT host API: DSF data model data, the data of a context.
package org.eclipse.cdt.dsf.datamodel;

public interface IDMData {
}
