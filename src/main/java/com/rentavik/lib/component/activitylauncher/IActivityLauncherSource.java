/*
 * Callbacks of one launch: ActivtyLauncher asks isAllowedToLaunch first, then calls beforeLaunch,
 * getIntent and an outcome method.
 */
package com.rentavik.lib.component.activitylauncher;

import android.content.Intent;

/**
 * Supplies ActivtyLauncher with the intent to start and hears how the launch went.
 */
public interface IActivityLauncherSource {

    void beforeLaunch();

    Intent getIntent();

    boolean isAllowedToLaunch();

    void onActivityNotFound(String errorMessage);

    void onFailToLaunch(String errorMessage);

    void onSuccesToLaunch();
}
