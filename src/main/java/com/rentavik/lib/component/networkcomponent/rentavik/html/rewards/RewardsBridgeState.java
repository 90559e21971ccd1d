/*
 * States sent to the page as lowercase names in stateChanged events.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

enum RewardsBridgeState {
    LOADING, DEFAULT, HIDDEN
}
