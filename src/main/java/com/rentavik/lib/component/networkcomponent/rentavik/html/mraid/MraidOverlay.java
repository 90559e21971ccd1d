/*
 * Shows a child view centered over the content parent of a MraidView, sized from the expand
 * properties' width and height in dips. Unless the properties ask for a custom close, the
 * constructor installs a close listener that closes the MraidView.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.networkcomponent.rentavik.html.OverlayContainer;
import com.rentavik.lib.util.Utils;

/**
 * The expanded ad over the activity's content, with a close button unless the ad draws its own.
 */
@SuppressWarnings("deprecation")
class MraidOverlay extends OverlayContainer {

    private final ExpandProperties mProperties;

    MraidOverlay(final MraidView mraidView, View child, ExpandProperties properties) {
        super(mraidView.mContentParent, child);
        mProperties = properties;
        // Boolean.TRUE.equals treats a null custom-close flag as false, so the close listener is
        // still set in that case.
        if (!Boolean.TRUE.equals(properties.isUseCustomClose())) {
            setCloseListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mraidView.close();
                }
            });
        }
    }

    /**
     * A null dimension gives the value of Utils.getFillparentValue(); otherwise the scaled dips
     * are truncated to int.
     */
    private static int toPixels(Integer dips) {
        return dips == null ? Utils.getFillparentValue() : (int) Utils.scale(dips);
    }

    @Override
    protected void setChildView(ViewGroup parentView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                toPixels(mProperties.getWidth()), toPixels(mProperties.getHeight()));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        parentView.addView(getChildView(), params);
    }
}
