package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.util.LoggerExt;

/**
 * Same overlay flow as OverlayContainer, but subclasses create the layout and place the child, and
 * there is no close control.
 */
public abstract class OverlayContainer2 implements IActivityLifeCycleAware{

    static final String TAG = OverlayContainer2.class.getSimpleName();
    static final LoggerExt LOG = LoggerExt.getInstance();

    private final View mChildView;
    private ViewGroup mParentView;
    private ViewGroup mContainerLayout;

    public OverlayContainer2(View view) {
        this(null, view);
    }

    public OverlayContainer2(ViewGroup parent, View view) {
        mParentView = parent;
        mChildView = view;
        if (mChildView == null) {
            throw new IllegalArgumentException("Child view can not be null.");
        }
    }

    /**
     * Implements addition of child to newly created layout.
     * @param parentView layout the child is added to
     * @param child view to be added to the layout.
     */
    protected abstract View addChildToLayout(ViewGroup parentView, View child);

    /**
     * Implements creation of successor class to ViewGroup that is designed
     * to be used to display views of this container.
     */
    protected abstract ViewGroup createContainerLayout();

    public View getChildView() {
        return mChildView;
    }

    /**
     * Created on the first call after construction or hideOverlayed. The view returned by
     * addChildToLayout is ignored.
     */
    public ViewGroup getContainerLayout() {
        if (mContainerLayout == null) {
            mContainerLayout = createContainerLayout();
            addChildToLayout(mContainerLayout, mChildView);
        }
        return mContainerLayout;
    }

    protected Context getContext() {
        return mChildView.getContext();
    }

    public ViewGroup getParentView() {
        return mParentView;
    }


    /**
     * Detaches and empties the container, so a later getContainerLayout builds a new one with the
     * child.
     */
    public void hideOverlayed() {
        if (mContainerLayout != null) {
            mParentView.removeView(mContainerLayout);
            mContainerLayout.removeAllViews();
            mContainerLayout = null;
        }
    }

    /**
     * The child must implement IActivityLifeCycleAware, or these forwarding calls throw
     * ClassCastException.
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

    public void setParentView(ViewGroup parent) {
        mParentView = parent;
    }

    /**
     * Needs a parent from the constructor or setParentView; otherwise only a warning is logged.
     */
    public void showOverlayed() {
        if (mParentView != null) {
            mParentView.addView(getContainerLayout());
        } else {
            LOG.logWarning(TAG, "Can not show overlayed view due its top most " +
                            "parent has not been set before.");
        }
    }
}
