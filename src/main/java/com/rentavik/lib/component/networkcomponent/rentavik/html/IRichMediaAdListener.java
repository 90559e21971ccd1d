/*
 * Called by MraidEventBus after an expand, a close from expanded, and a successful open.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

/**
 * Told of the rich media events of a MraidView.
 */
public interface IRichMediaAdListener {

    void onExpand();

    void onCollapse();

    void onOpenUrl(String url);
}
