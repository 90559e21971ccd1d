/*
 * Treats page navigation as ad clicks: a URL equal to the provider's current URL loads inside the
 * WebView, while any other is reported as a click and opened by an outside viewer, optionally
 * finishing the hosting activity. The same object is the rich media listener, turning expand,
 * collapse and opened-URL events into adaptor listener calls tagged with the network name.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.AbstractAdaptor.AdaptorListenerWrapper;
import com.rentavik.lib.util.LoggerExt;

/**
 * Takes each URL that the ad's page opens, other than the provider's own, as a click: the adaptor
 * listener hears of it and the URL opens outside. The rich media events go to the adaptor listener.
 */
public class RedirectClickListener extends WebViewClient implements IRichMediaAdListener {

    static final String TAG = "RedirectClickListener";
    static final LoggerExt LOG = LoggerExt.getInstance();

    private final AdaptorListenerWrapper mAdaptorListener;
    private final String mNetworkName;
    /**
     * When true, a click also finishes the hosting activity, if the WebView's context is one.
     */
    private final boolean mFinishOnClick;
    private final UrlProvider mUrlProvider;

    public RedirectClickListener(AdaptorListenerWrapper adaptorListener, String networkName,
            boolean finishOnClick, UrlProvider urlProvider) {
        mAdaptorListener = adaptorListener;
        mNetworkName = networkName;
        mFinishOnClick = finishOnClick;
        mUrlProvider = urlProvider;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the provider's own URL itself.
        if (url.equals(mUrlProvider.getUrl())) {
            return false;
        }
        LOG.logDebug(TAG, "Click on {0}", url);
        // The adaptor listener is optional; with null, clicks are only logged and opened.
        if (mAdaptorListener != null) {
            mAdaptorListener.onClick(mNetworkName);
        }
        Context context = view.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // A failed start, such as no app for the URL, is logged and the click still counts.
            LOG.logError(TAG, "Can not open {0}: {1}", url, e.getMessage());
        }
        if (mFinishOnClick && context instanceof Activity) {
            ((Activity) context).finish();
        }
        // True tells the WebView not to load the URL itself.
        return true;
    }

    @Override
    public void onExpand() {
        if (mAdaptorListener != null) {
            mAdaptorListener.onExpand(mNetworkName);
        }
    }

    @Override
    public void onCollapse() {
        if (mAdaptorListener != null) {
            mAdaptorListener.onCollapse(mNetworkName);
        }
    }

    @Override
    public void onOpenUrl(String url) {
        if (mAdaptorListener != null) {
            mAdaptorListener.onClick(mNetworkName);
        }
    }
}
