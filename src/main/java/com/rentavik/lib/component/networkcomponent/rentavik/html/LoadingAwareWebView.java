/*
 * A WebView that overlays a loading bar while its first page loads and takes focus when touched.
 * Every WebViewClient set on it is wrapped in a LoadingWebClient, including the plain one the
 * constructor installs. That wrapper adds the bar on page start while mFirstTimeLoad is true and
 * removes it on page finish. After the first finish the flag stays false, so later navigations
 * show no bar.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.WebViewClientWrapper;
import com.rentavik.lib.util.UISafeWebView;

public class LoadingAwareWebView extends UISafeWebView implements View.OnTouchListener {

    /**
     * Package-private so LoadingWebClient can read and clear it; it never returns to true for the
     * same view.
     */
    boolean mFirstTimeLoad = true;
    private FrameLayout mLoadingBar;

    public LoadingAwareWebView(Context context) {
        super(context);

        this.setOnTouchListener(this);
        // This call goes through the overridden setWebViewClient, so even the default client is
        // wrapped and the bar works with no caller-supplied client.
        this.setWebViewClient(new WebViewClient());
    }

    /**
     * Hides loading progress from view.
     */
    public LoadingAwareWebView hideLoadingBar() {
        // Once the bar is removed and the field cleared, repeated calls do nothing.
        if (mLoadingBar != null) {
            this.removeView(mLoadingBar);
            mLoadingBar = null;
        }
        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // Focus is requested on press and release so the page can receive key input.
                // Returning false lets the WebView still handle the touch itself.
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
        }

        return false;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {

        // Each call builds a new wrapper around the given client, replacing the previous one.
        super.setWebViewClient(new LoadingWebClient(this, client));
    }

    /**
     * Shows loading progress in the view.
     */
    public LoadingAwareWebView showLoadingBar() {

        // The null check keeps at most one bar added at a time.
        if (mLoadingBar == null) {
            mLoadingBar = new LoadingBarView(getContext());
            this.addView(mLoadingBar);
        }
        return this;
    }

    /**
     * Shows the loading bar while the first page loads.
     */
    static final class LoadingWebClient extends WebViewClientWrapper {

        private final LoadingAwareWebView mWebView;

        LoadingWebClient(LoadingAwareWebView webView, WebViewClient original) {
            super(original);
            mWebView = webView;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is added before the wrapped client's own onPageStarted runs.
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
}
