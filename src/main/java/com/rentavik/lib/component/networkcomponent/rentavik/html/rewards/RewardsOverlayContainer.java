/*
 * Overlay container for a RewardsView in a FrameLayout, wired so the page can hide and show the
 * container's native controls.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentavik.lib.component.networkcomponent.rentavik.html.INativeControlListener;
import com.rentavik.lib.component.networkcomponent.rentavik.html.OverlayContainer;

/**
 * Overlay container between web view and current activity
 * 
 * 
 */
public class RewardsOverlayContainer extends OverlayContainer {

    public RewardsOverlayContainer(ViewGroup root, RewardsView child) {
        super(root, child);
        // Hooks the view's hide and show requests to this container through controlsOf.
        child.setNativeControlListener(controlsOf(this));
    }

    /**
     * Lets the page of a RewardsView hide and show the native controls of its container.
     */
    static RewardsView.INativeControlListener controlsOf(final INativeControlListener container) {
        // Each call returns a new adapter holding the container; RewardsOverlayContainer2 uses it
        // too.
        return new RewardsView.INativeControlListener() {

            @Override
            public void hide() {
                container.hideNativeControls();
            }

            @Override
            public void show() {
                container.showNativeControlls();
            }
        };
    }

    public RewardsOverlayContainer(RewardsView child) {
        // Passes a null root on to the main constructor.
        this(null, child);
    }

    @Override
    protected ViewGroup createContainerLayout() {
        return new FrameLayout(getContext());
    }

}
