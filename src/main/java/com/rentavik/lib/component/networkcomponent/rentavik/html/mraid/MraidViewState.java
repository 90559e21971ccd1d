/*
 * Holds the bridge state of a MraidView in a volatile field, so a state set on one thread is seen
 * by the others.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

/**
 * The MRAID state of a MraidView, LOADING until its page has loaded.
 */
final class MraidViewState {

    private volatile MraidBridgeState mState = MraidBridgeState.LOADING;

    MraidBridgeState getState() {
        return mState;
    }

    void setState(MraidBridgeState state) {
        mState = state;
    }
}
