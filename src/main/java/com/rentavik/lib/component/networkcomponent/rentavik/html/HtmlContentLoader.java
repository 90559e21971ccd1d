/*
 * Loads a fixed HTML string into a WebView, resolving relative links against the base URL, and
 * keeps that WebView so stopLoading can stop it; loadContent must run before stopLoading.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.webkit.WebView;

final class HtmlContentLoader implements IFullscreenContentLoader {

    private final String mHtmlContent;
    private WebView mWebView;
    private final String mBaseUrl;

    HtmlContentLoader(String htmlContent, String baseUrl) {
        mHtmlContent = htmlContent;
        mBaseUrl = baseUrl;
    }

    @Override
    public void loadContent(WebView webView) {
        // loads the html content relative to the base url
        mWebView = webView;
        webView.loadDataWithBaseURL(mBaseUrl, mHtmlContent, null, "utf-8", null);
    }

    @Override
    public void stopLoading() {
        mWebView.stopLoading();
    }
}
