/*
 * Opens the URL a tracked click leads to in a viewing activity; subclasses may override
 * getOverridenLocationUrl to replace the location the click answered with.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rentavik.lib.component.ComponentState;
import com.rentavik.lib.util.LoggerExt;

/**
 * Opens the target of a tracked click.
 */
public class RentavikTrackClickResponseHandler {

    static final String TAG = "RentavikTrackClickResponseHandler";
    static final LoggerExt LOG = LoggerExt.getInstance();

    protected final Context mContext;
    protected final ComponentState mCurrentState;

    public RentavikTrackClickResponseHandler(Context context, ComponentState currentState) {
        mContext = context;
        mCurrentState = currentState;
    }

    /**
     * @param location the redirect location that the tracked click answered with, may be null.
     */
    public void handleClickResponse(String location) {
        // An override always wins over the location; with both null only a warning is logged.
        String overriden = getOverridenLocationUrl();
        String url = overriden != null ? overriden : location;
        if (url != null) {
            launchInNewWindowActivity(url);
        } else {
            LOG.logWarning(TAG, "The click has no location to open");
        }
    }

    protected String getOverridenLocationUrl() {
        // The base handler has no override, so the given location is used.
        return null;
    }

    protected void launchInNewWindowActivity(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Non-activity contexts need FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Nothing is caught here: a URL no app can view throws ActivityNotFoundException to the
        // caller.
        mContext.startActivity(intent);
    }
}
