/*
 * A frame that fills its parent and centres an indeterminate ProgressBar at its natural size.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * An indeterminate progress bar centred in the layout.
 */
public class LoadingBarView extends FrameLayout {

    public LoadingBarView(Context context) {
        super(context);
        // These params may be replaced when a parent adds the view with params of its own.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // WRAP_CONTENT keeps the bar at its default size; Gravity.CENTER puts it mid-frame.
        addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
