/*
 * Runs one script ad as an interstitial over the activity's content: show builds a MraidView,
 * wraps it in an OverlayContainer whose close button asks the view to close, hides the close
 * control until the view's close delay passes, loads the content and schedules the activity to
 * finish after the showtime. Both delays run on a main-thread handler that onDestroy clears, and a
 * static flag marks whether a fullscreen is up.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenParams.ScriptsParams;
import com.rentavik.lib.component.networkcomponent.rentavik.html.mraid.MraidView;

/**
 * Shows a script ad as an interstitial MraidView over the whole activity for its showtime.
 */
@SuppressWarnings("deprecation")
public class ScriptFullscreen implements IActivityLifeCycleAware {

    public static final String IMPLEMENTATION_ID = "script";

    /**
     * Set in show and cleared in onDestroy; volatile so a read from any thread sees the latest
     * value.
     */
    public static volatile boolean sIsShowing;

    private final Activity mActivity;
    private final ScriptsParams mParams;
    /**
     * Main-looper handler holding the close-delay and finish callbacks, so both run on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MraidView mView;
    private OverlayContainer mContainer;

    private final Runnable mFinisher = new Runnable() {

        @Override
        public void run() {
            mActivity.finish();
        }
    };

    public ScriptFullscreen(Activity activity, ScriptsParams params) {
        mActivity = activity;
        mParams = params;
    }

    public void show() {
        sIsShowing = true;
        mView = new MraidView(mActivity);
        mView.setIsInterstitial(true);
        if (mParams.getWebViewClient() != null) {
            mView.setWebViewClient(mParams.getWebViewClient());
        }
        mView.setRichMediaListener(mParams.getRichMediaListener());

        // The container is laid over the activity's android.R.id.content root.
        mContainer = new OverlayContainer((ViewGroup) mActivity.findViewById(android.R.id.content), mView);
        mContainer.setCloseListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mView.closeExternally();
            }
        });
        mContainer.showOverlayed();
        // Starts as shown, so the setIsShown(false) below takes the hide branch and hides the
        // native controls.
        final ICloseControl closeControl = new ICloseControl() {
            private boolean mShown = true;

            @Override
            public boolean isShown() {
                return mShown;
            }

            @Override
            public void setIsShown(boolean isShown) {
                mShown = isShown;
                if (isShown) {
                    mContainer.showNativeControlls();
                } else {
                    mContainer.hideNativeControls();
                }
            }
        };
        mView.setCloseButtonControl(closeControl);
        // Hidden right after registering and shown again once the close delay passes; a delay of
        // 3000 keeps close away for three seconds.
        closeControl.setIsShown(false);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                closeControl.setIsShown(true);
            }
        }, mView.getCloseDelay());

        mParams.getContentLoader().loadContent(mView);
        // Showtime counts from show; with 15000 the activity finishes 15 seconds later unless
        // destroyed first.
        mHandler.postDelayed(mFinisher, mParams.getInterstitialShowtime());
    }

    @Override
    public void onDestroy(Activity activity) {
        // Drops both pending callbacks so neither runs on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        // A null container means show never ran, so there is nothing to stop.
        if (mContainer != null) {
            mParams.getContentLoader().stopLoading();
            mContainer.onDestroy(activity);
        }
        sIsShowing = false;
    }

    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        return mContainer != null && mContainer.onKey(activity, keyCode, event);
    }

    @Override
    public void onPause(Activity activity) {
        if (mContainer != null) {
            mContainer.onPause(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (mContainer != null) {
            mContainer.onResume(activity);
        }
    }
}
