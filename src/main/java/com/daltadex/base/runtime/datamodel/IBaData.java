package com.daltadex.base.runtime.datamodel;

/**
 * Marker interface for data model objects.
 *
 */
public interface IBaData {
}
