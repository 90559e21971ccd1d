/*
 * Interface that declares no methods, so any class can implement it.
 */
package com.rentavik.lib.ui;

public interface IRentavikAdListener {
}
