/*
 * Loads fullscreen content into a WebView; stopLoading halts a running load.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.webkit.WebView;

public interface IFullscreenContentLoader {

    void loadContent(WebView webView);

    void stopLoading();
}
