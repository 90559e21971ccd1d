/*
 * On each broadcast, collects the view's current orientation and screen size into one map and
 * sends them to the ad as a single change event.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the ad of the new orientation and screen size on a configuration change.
 */
final class ConfigurationBroadcastReceiver extends BroadcastReceiver {

    private final MraidView mView;

    ConfigurationBroadcastReceiver(MraidView view) {
        mView = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A fresh map per broadcast, so values never carry over.
        Map changed = new HashMap();
        mView.addOrientationValue(changed);
        mView.addScreenSizeValue(changed);
        mView.fireComplexChangeEvent(changed);
    }
}
