/*
 * Lets a component follow its host activity's pause, resume, destroy and key presses; onKey
 * returns whether the key was consumed.
 */
package com.rentavik.lib.component.networkcomponent;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Receives the hosting activity's lifecycle and key events.
 */
public interface IActivityLifeCycleAware {

    void onDestroy(Activity activity);

    boolean onKey(Activity activity, int keyCode, KeyEvent event);

    void onPause(Activity activity);

    void onResume(Activity activity);
}
