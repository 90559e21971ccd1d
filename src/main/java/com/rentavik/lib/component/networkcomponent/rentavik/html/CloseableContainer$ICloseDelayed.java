/*
 * Implemented by views whose close control appears only after a delay.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

public interface CloseableContainer$ICloseDelayed {

    /**
     * @return delay in milliseconds before the close control is shown.
     */
    long getCloseDelay();
}
