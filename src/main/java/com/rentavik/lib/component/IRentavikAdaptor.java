/*
 * Marker interface with no methods; adaptors are known by type only.
 */
package com.rentavik.lib.component;

public interface IRentavikAdaptor {
}
