package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.WebViewClientWrapper;

/**
 * Follows the page loading of a MraidView and publishes its bridge once the page has loaded.
 */
final class MraidView$WebClient extends WebViewClientWrapper {

    private final MraidView mView;

    MraidView$WebClient(MraidView view, WebViewClient original) {
        super(original);
        mView = view;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mView.mPageLoaded = false;
        mView.mPublishedBridgeLoaded = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mView.mPageLoaded = true;
        if (mView.mViewState.getState() == MraidBridgeState.LOADING) {
            mView.mViewState.setState(MraidBridgeState.DEFAULT);
        }
        mView.publishBridgeLoaded();
    }
}
