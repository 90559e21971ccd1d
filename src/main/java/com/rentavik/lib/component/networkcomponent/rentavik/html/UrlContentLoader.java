/*
 * Loads a URL into a WebView, sending optional post data as the request body, and keeps the view
 * so stopLoading can stop it and drop the reference.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.os.Build;
import android.webkit.WebView;

import com.rentavik.lib.util.Utils;

public class UrlContentLoader implements IFullscreenContentLoader {

    private final String mUrl;
    private String mDataToPost;
    private WebView mView;

    public UrlContentLoader(String url) {
        this(url, null);
    }

    public UrlContentLoader(String url, String dataToPost) {
        mUrl = url;
        mDataToPost = dataToPost;
    }

    @SuppressWarnings("deprecation")
    private void postRequest() {
        byte[] pbody = null;
        // With no post data the body stays null and postUrl is called with it.
        if (mDataToPost != null) {
            pbody = Utils.getParamsBytes(mDataToPost);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            mView.postUrl(mUrl, pbody);
        } else {
            // old android does not support posting directly so we need to
            // execute get request
            mView.loadUrl(mUrl + '?' + mDataToPost);
        }
    }

    @Override
    public void loadContent(WebView webView) {
        // loadContent must come before stopLoading, which uses this view and then clears it.
        mView = webView;
        postRequest();
    }

    @Override
    public void stopLoading() {
        mView.stopLoading();
        mView = null;
    }
}
