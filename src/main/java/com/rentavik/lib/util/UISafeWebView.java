/*
 * A web view that records its own destruction and maps activity lifecycle calls onto WebView's own
 * pause, resume and destroy.
 */
package com.rentavik.lib.util;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;

/**
 * A web view that knows whether it was destroyed and follows its activity's lifecycle.
 */
public class UISafeWebView extends WebView implements IActivityLifeCycleAware {

    private volatile boolean mDestroyed;

    public UISafeWebView(Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        // The flag is set before the real destroy so wasDestroyed reports true from then on; it is
        // volatile so other threads see it.
        mDestroyed = true;
        super.destroy();
    }

    public boolean wasDestroyed() {
        return mDestroyed;
    }

    @Override
    public void onDestroy(Activity activity) {
        destroy();
    }

    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        // Never consumes a key; subclasses override this to handle one, such as back.
        return false;
    }

    @Override
    public void onPause(Activity activity) {
        onPause();
    }

    @Override
    public void onResume(Activity activity) {
        onResume();
    }
}
