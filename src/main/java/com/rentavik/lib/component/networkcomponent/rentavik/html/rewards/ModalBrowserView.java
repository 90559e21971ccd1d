/*
 * Builds a vertical layout with an optional button bar above a JavaScript-enabled web view, which
 * starts loading the given URL at once. Each button click is dispatched by the button's label,
 * either to history navigation or to the close listener. The owner sets and clears that listener,
 * and destroy releases the web view.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A browser over the rewards page: a web view with an optional bar of Back, Forward and Close.
 */
class ModalBrowserView extends LinearLayout {

    private final WebView mWebView;
    /**
     * Package-visible so the click handler reads its current value; while it is null, Close does
     * nothing.
     */
    View.OnClickListener mCloseListener;

    ModalBrowserView(Context context, String url, boolean showNavigationControls) {
        super(context);
        setOrientation(VERTICAL);
        mWebView = new WebView(context);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (showNavigationControls) {
            LinearLayout bar = new LinearLayout(context);
            // Width 0 with weight 1 gives the three buttons equal shares of the bar.
            bar.addView(createButton("Back"), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            bar.addView(createButton("Forward"), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            bar.addView(createButton("Close"), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Height 0 with weight 1 lets the web view fill the height the bar leaves.
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mWebView.loadUrl(url);
    }

    private Button createButton(final String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back and Forward do nothing when there is no history in that direction.
                if ("Back".equals(text) && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else if ("Forward".equals(text) && mWebView.canGoForward()) {
                    mWebView.goForward();
                } else if ("Close".equals(text) && mCloseListener != null) {
                    mCloseListener.onClick(ModalBrowserView.this);
                }
            }
        });
        return button;
    }

    void destroy() {
        mWebView.destroy();
    }

    WebView getWebView() {
        return mWebView;
    }

    void setCloseListener(View.OnClickListener closeListener) {
        mCloseListener = closeListener;
    }
}
