/*
 * Hides or shows native controls drawn over the content.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

public interface INativeControlListener {

    void hideNativeControls();

    void showNativeControlls();
}
