/*
 * Lays a RewardsView in a RelativeLayout with an optional close button at the top right. The
 * button exists only when a close listener is set by the time addChildToLayout runs;
 * hideNativeControls() and showNativeControlls() toggle its visibility, and the page reaches them
 * through the adapter from RewardsOverlayContainer.controlsOf. When no button was built, both do
 * nothing.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.networkcomponent.rentavik.html.INativeControlListener;
import com.rentavik.lib.component.networkcomponent.rentavik.html.OverlayContainer2;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

/**
 * Overlay container between web view and current activity
 * 
 * 
 */
public class RewardsOverlayContainer2 extends OverlayContainer2 implements INativeControlListener {

    static final String TAG = RewardsOverlayContainer2.class.getSimpleName();

    static final LoggerExt LOG = LoggerExt.getInstance();
    
    /**
     * Read only when the control bar is built; the button keeps the listener it was given, so a
     * later setCloseListener() neither adds a button nor changes the existing one.
     */
    View.OnClickListener mCloseListener;

    /**
     * Null when no close listener was set at build time.
     */
    private View mNativeControlBar;


    public RewardsOverlayContainer2(ViewGroup root, RewardsView child) {
        super(root, child);
        child.setNativeControlListener(RewardsOverlayContainer.controlsOf(this));
    }

    public RewardsOverlayContainer2(RewardsView child) {
        this(null, child);
    }

    @Override
    protected View addChildToLayout(ViewGroup container, View child) {
        // The cast selects the RewardsView overload; any other view type throws
        // ClassCastException.
        return addChildToLayout(container, (RewardsView)child);
    }
    
    protected View addChildToLayout(ViewGroup container, RewardsView child) {
        int parentSize = Utils.getFillparentValue();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(parentSize, parentSize);
        container.addView(child, params);
        // Added after the child, so it draws above the web content.
        mNativeControlBar = createNativeControlBar();
        if (mNativeControlBar != null) {
            container.addView(mNativeControlBar);
        }

        return child;
    }

    @Override
    protected ViewGroup createContainerLayout() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(params);

        return layout;
    }

    protected View createNativeControlBar() {

        View result = null;

        final View.OnClickListener listener = getCloseListener();
        if (listener != null) {
            ImageView closeButton = new ImageView(getContext());
            closeButton.setAdjustViewBounds(true);
            closeButton.setBackgroundDrawable(Utils.getCloseImage(getContext()));
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Exceptions from the listener are caught and logged, so a failing click does
                    // not reach the view's click dispatch.
                    try {
                        listener.onClick(v);
                    } catch (Exception error) {
                        LOG.logError(TAG, "Error occured: ", error.getMessage());
                    }
                }
            });            
            // 24 goes through Utils.scale for both sides, while the margins of 10 and 7 below are
            // set as raw pixels.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)Utils.scale(24),
                    (int)Utils.scale(24));
            // Pins the button to the top right corner of the RelativeLayout.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.leftMargin = 10;
            layoutParams.topMargin = 7;
            closeButton.setLayoutParams(layoutParams);
            result = closeButton;
        }

        return result;
    }

    public View.OnClickListener getCloseListener() {
        return mCloseListener;
    }

    @Override
    public void hideNativeControls() {
        if (mNativeControlBar != null) {
            mNativeControlBar.setVisibility(View.GONE);
        }
    }

    public void setCloseListener(View.OnClickListener closeListener) {
        this.mCloseListener = closeListener;
    }

    @Override
    public void showNativeControlls() {
        if (mNativeControlBar != null) {
            mNativeControlBar.setVisibility(View.VISIBLE);
        }
    }
}
