/*
 * Passes four page callbacks (finish, start, error and the URL override decision) on to the
 * wrapped client unchanged; subclasses override them to add behavior and call super to keep the
 * forwarding, while other callbacks keep WebViewClient's defaults.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.wrapper;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Forwards the page callbacks to the original client, so subclasses can add to them.
 */
public class WebViewClientWrapper extends WebViewClient {

    private final WebViewClient mOriginal;

    /**
     * original must not be null, or each forwarded callback throws a NullPointerException.
     */
    public WebViewClientWrapper(WebViewClient original) {
        mOriginal = original;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mOriginal.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mOriginal.onPageStarted(view, url, favicon);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mOriginal.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The wrapped client's answer decides whether the web view loads the URL itself.
        return mOriginal.shouldOverrideUrlLoading(view, url);
    }
}
