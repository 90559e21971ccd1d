/*
 * Launches an activity for a source in a fixed order: ask the source whether launching is allowed,
 * call beforeLaunch, fetch the intent, start it, then report success or the kind of failure back
 * to the source. Setters return the launcher, so tag and network name can be chained before
 * launchActivity.
 */
package com.rentavik.lib.component.activitylauncher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.rentavik.lib.util.LoggerExt;

/**
 * Starts the activity that its source describes and tells the source how the launch went.
 */
public class ActivtyLauncher {

    static final LoggerExt LOG = LoggerExt.getInstance();

    private final IActivityLauncherSource mSource;
    private final Context mContext;
    /**
     * Logging tag, replaceable through setTag; the network name only appears in log text.
     */
    private String mTag = "ActivtyLauncher";
    private String mNetworkName;

    public ActivtyLauncher(IActivityLauncherSource source, Context context) {
        mSource = source;
        mContext = context;
    }

    public ActivtyLauncher setTag(String tag) {
        mTag = tag;
        return this;
    }

    public ActivtyLauncher setNetworkName(String networkName) {
        mNetworkName = networkName;
        return this;
    }

    public void launchActivity() {
        if (!mSource.isAllowedToLaunch()) {
            LOG.logInfo(mTag, "Launch of {0} activity is not allowed now", mNetworkName);
            return;
        }
        mSource.beforeLaunch();
        try {
            Intent intent = mSource.getIntent();
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // Android refuses the start.
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
            mSource.onSuccesToLaunch();
        } catch (ActivityNotFoundException e) {
            LOG.logError(mTag, "Activity of {0} is not found: {1}", mNetworkName, e.getMessage());
            mSource.onActivityNotFound(e.getMessage());
        } catch (Exception e) {
            // Any other exception from getIntent, startActivity or onSuccesToLaunch itself is
            // reported through onFailToLaunch.
            LOG.logError(mTag, "Activity of {0} failed to launch: {1}", mNetworkName, e.getMessage());
            mSource.onFailToLaunch(e.getMessage());
        }
    }
}
