/*
 * Tracks whether a close control shows; setIsShown may update the UI.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

public interface ICloseControl {

    boolean isShown();

    void setIsShown(boolean isShown);
}
