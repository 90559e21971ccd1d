/*
 * Ad states; close moves EXPANDED to DEFAULT and DEFAULT to HIDDEN.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

enum MraidBridgeState {
    LOADING, DEFAULT, EXPANDED, HIDDEN
}
