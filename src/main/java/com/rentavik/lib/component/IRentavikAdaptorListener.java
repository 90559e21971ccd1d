/*
 * Callbacks carrying the name of the network whose ad the user acted on.
 */
package com.rentavik.lib.component;

/**
 * Handed in by the library's caller to hear of an adaptor's user events.
 */
public interface IRentavikAdaptorListener {

    void onClick(String networkName);

    void onExpand(String networkName);

    void onCollapse(String networkName);
}
