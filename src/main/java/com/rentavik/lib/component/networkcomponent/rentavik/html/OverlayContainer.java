/*
 * Wraps a child view in a full-size RelativeLayout, with a close button in its top right corner
 * when a close listener is set, and adds or removes that layout on a parent ViewGroup to show it
 * as an overlay. getLayout builds the layout lazily and hideOverlayed tears it down, so showing
 * and hiding can alternate, while the close button is made once and reused. Activity lifecycle and
 * key events are forwarded to the child, which must implement IActivityLifeCycleAware. A parent
 * must be set, by constructor or setParentView, before showOverlayed or hideOverlayed.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

@Deprecated
@SuppressWarnings("deprecation")
public class OverlayContainer implements IActivityLifeCycleAware, INativeControlListener {

    static final String TAG = "OverlayContainer";
    static final LoggerExt LOG = LoggerExt.getInstance();

    private final View mChildView;
    private ViewGroup mParentView;
    private ViewGroup mContainerLayout;
    /**
     * Read only when the close button is built, and captured there, so setting a new listener
     * later does not change an existing button.
     */
    OnClickListener mCloseListener;
    /**
     * Kept across hideOverlayed, so the same button is added again to each new container.
     */
    private View mNativeControllBar;

    public OverlayContainer(View view) {
        this(null, view);
    }

    public OverlayContainer(ViewGroup parent, View view) {
        mParentView = parent;
        mChildView = view;
        // The child is required: the layouts take its context and every lifecycle call is
        // forwarded to it.
        if (mChildView == null) {
            throw new IllegalArgumentException("Child view can not be null.");
        }
    }

    protected ViewGroup createContainerLayout() {
        // Uses the child's context; MATCH_PARENT makes the overlay fill whatever parent it is
        // added to.
        RelativeLayout ret = new RelativeLayout(mChildView.getContext());
        LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        ret.setLayoutParams(containerLayoutParams);
        return ret;
    }

    protected View createNativeControlBar() {
        final OnClickListener closeListener = getCloseListener();
        View nativeControlBar = null;
        // With no close listener no button is made and null is returned, so getLayout adds only
        // the child and retries on the next build.
        if (closeListener != null) {
            ImageView closeButton = new ImageView(getContext());
            nativeControlBar = closeButton;
            closeButton.setAdjustViewBounds(true);
            closeButton.setBackgroundDrawable(Utils.getCloseImage(getContext()));
            closeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Exceptions from the listener are logged by message and swallowed, so a
                    // failing close handler does not escape the click.
                    try {
                        closeListener.onClick(view);
                    } catch (Exception ex) {
                        LOG.logError(TAG, "Error occured: ", ex.getMessage());
                    }
                }
            });

            // The 24 for width and height goes through Utils.scale, while the margins below are
            // plain pixel values.
            FrameLayout.LayoutParams bitmapLayoutParams = new FrameLayout.LayoutParams(
                    (int) Utils.scale(24),
                    (int) Utils.scale(24),
                    Gravity.RIGHT
                            | Gravity.TOP);
            bitmapLayoutParams.leftMargin = 10;
            bitmapLayoutParams.topMargin = 7;
            closeButton.setLayoutParams(bitmapLayoutParams);
            // A relative layout ignores gravity, so there the button takes the same place by rules.
            if (mContainerLayout instanceof RelativeLayout) {
                // The copy keeps the size and margins of the frame params before the alignment
                // rules are added.
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                        bitmapLayoutParams);
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closeButton.setLayoutParams(relativeLayoutParams);
            }
        }
        return nativeControlBar;
    }

    public View getChildView() {
        return mChildView;
    }

    public View.OnClickListener getCloseListener() {
        return mCloseListener;
    }

    protected Context getContext() {
        return getChildView().getContext();
    }

    /**
     * Built once per showing; later calls return the same layout until hideOverlayed. The child is
     * added before the close button so the button is drawn above it.
     */
    public View getLayout() {
        if (mContainerLayout == null) {
            mContainerLayout = createContainerLayout();
            setChildView(mContainerLayout);
            if (mNativeControllBar == null) {
                // Runs after mContainerLayout is assigned, so the RelativeLayout check in
                // createNativeControlBar sees the new container.
                mNativeControllBar = createNativeControlBar();
            }
            if (mNativeControllBar != null) {
                mContainerLayout.addView(mNativeControllBar);
            }
        }
        return mContainerLayout;
    }

    public ViewGroup getParentView() {
        return mParentView;
    }

    @Override
    public void hideNativeControls() {
        // No-op when no button was created.
        if (mNativeControllBar != null) {
            mNativeControllBar.setVisibility(View.GONE);
        }
    }


    /**
     * Detaches the container and empties it, so a later getLayout builds a new one with the child
     * and the close button.
     */
    public void hideOverlayed() {

        if (mContainerLayout != null) {
            // Removal goes through mParentView, so the parent must still be set here.
            mParentView.removeView(mContainerLayout);
            // Emptying frees the child and the button from the old container; a view that still
            // has a parent cannot be added to the next one.
            mContainerLayout.removeAllViews();
            mContainerLayout = null;
        }
    }

    /**
     * Each lifecycle callback casts the child, so a child that does not implement
     * IActivityLifeCycleAware throws ClassCastException.
     */
    @Override
    public void onDestroy(Activity activity) {
        ((IActivityLifeCycleAware) mChildView).onDestroy(activity);
    }

    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        return ((IActivityLifeCycleAware) mChildView).onKey(activity, keyCode, event);
    }

    @Override
    public void onPause(Activity activity) {
        ((IActivityLifeCycleAware) mChildView).onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        ((IActivityLifeCycleAware) mChildView).onResume(activity);
    }

    protected void setChildView(ViewGroup parentView) {
        parentView.addView(mChildView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    public void setCloseListener(View.OnClickListener closeListener) {
        mCloseListener = closeListener;
    }

    public void setParentView(ViewGroup parent) {
        mParentView = parent;
    }

    @Override
    public void showNativeControlls() {
        if (mNativeControllBar != null) {
            mNativeControllBar.setVisibility(View.VISIBLE);
        }
    }

    public void showOverlayed() {
        // Without a parent the call only logs a warning and nothing is shown.
        if (mParentView != null) {
            // Call hideOverlayed before showing again: getLayout returns the same container while
            // shown, and a view that already has a parent cannot be added a second time.
            mParentView.addView(getLayout());
        } else {
            LOG.logWarning(TAG, "Can not show overlayed view due its top most "
                    + "parent has not been set before.");
        }

    }
}
