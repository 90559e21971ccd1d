package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.WebViewClientWrapper;

/**
 * Shows the loading bar while the first page loads.
 */
final class LoadingAwareWebView$LoadingWebClient extends WebViewClientWrapper {

    private final LoadingAwareWebView mWebView;

    LoadingAwareWebView$LoadingWebClient(LoadingAwareWebView webView, WebViewClient original) {
        super(original);
        mWebView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mWebView.mFirstTimeLoad) {
            mWebView.showLoadingBar();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mWebView.mFirstTimeLoad = false;
        mWebView.hideLoadingBar();
        super.onPageFinished(view, url);
    }
}
