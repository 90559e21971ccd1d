/*
 * Bridges activity lifecycle callbacks to the inherited web view methods: destroy() on activity
 * destruction, and onPause()/onResume() on pause and resume, while key events pass through
 * untouched. The activity argument of each callback is ignored.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.html.LoadingAwareWebView;

/**
 * ActivityAwareWebView gets onPause, onResume...
 * 
 * 
 */
class ActivityAwareWebView extends LoadingAwareWebView implements IActivityLifeCycleAware {

    ActivityAwareWebView(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware#onDestroy(android.app.Activity)
     */
    @Override
    public void onDestroy(Activity activity) {
        // Destruction is forwarded without a version check, unlike pause and resume.
        destroy();
    }

    /* (non-Javadoc)
     * @see com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware#onKey(android.app.Activity, int, android.view.KeyEvent)
     */
    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        // Always returns false, so no key event is claimed here.
        return false;
    }

    /* (non-Javadoc)
     * @see com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware#onPause(android.app.Activity)
     */
    @Override
    public void onPause(Activity activity) {
        // GINGERBREAD_MR1 is API level 10, so the inherited onPause() runs only on API 11 and
        // later; on older devices pausing does nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) 
        {
            onPause();
        }
    }

    /* (non-Javadoc)
     * @see com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware#onResume(android.app.Activity)
     */
    @Override
    public void onResume(Activity activity) {
        // Uses the same gate as onPause(Activity), so on any device either both calls happen or
        // neither does.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) 
        {
            onResume();
        }
        
    }

}
