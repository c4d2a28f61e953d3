/*
 * An empty public class in the storage package, with no fields, constructors or methods.
 */
package com.daltadex.base.config.system.storage;

public class SystemConfigDOMConverter {
}
