/*
 * Groups the parameters for showing a fullscreen ad: a ScriptsParams holding the web client,
 * request and response data, content loader, rich-media listener and show time, plus an empty
 * VideoParams. Each is created on first access and then kept, so a caller can fill the object
 * returned by getScriptsParams and later readers see the same values.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.webkit.WebViewClient;

import com.rentavik.lib.component.networkcomponent.rentavik.html.IFullscreenContentLoader;
import com.rentavik.lib.component.networkcomponent.rentavik.html.IRichMediaAdListener;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;

public class FullscreenParams {

    private VideoParams mVideoParams;
    private ScriptsParams mScriptsParams;

    /**
     * Never returns null, and every call after the first returns the instance created on that
     * first call.
     */
    public ScriptsParams getScriptsParams() {
        if (mScriptsParams == null) {
            mScriptsParams = new ScriptsParams();
        }
        return mScriptsParams;
    }

    /**
     * Follows the same create-once rule as getScriptsParams.
     */
    public VideoParams getVideoParams() {
        if (mVideoParams == null) {
            mVideoParams = new VideoParams();
        }
        return mVideoParams;
    }

    public static final class ScriptsParams {

        private WebViewClient mWebViewClient;
        private RequestData mRequestData;
        private ResponseData mResponseData;
        private ResponseBean mFullResponseData;
        private IFullscreenContentLoader mContentLoader;
        /**
         * Defaults to 1800 and changes only when setInterstitialShowtime gets a non-null argument.
         */
        private int mInterstitialShowtime = 1800;
        private IRichMediaAdListener mRichMediaListener;

        /**
         * Package-private, so code outside this package gets ScriptsParams objects only through
         * getScriptsParams.
         */
        ScriptsParams() {
        }

        public IFullscreenContentLoader getContentLoader() {
            return mContentLoader;
        }

        public ResponseBean getFullResponseData() {
            return mFullResponseData;
        }

        public int getInterstitialShowtime() {
            return mInterstitialShowtime;
        }

        public RequestData getRequestData() {
            return mRequestData;
        }

        public ResponseData getResponseData() {
            return mResponseData;
        }

        public IRichMediaAdListener getRichMediaListener() {
            return mRichMediaListener;
        }

        public WebViewClient getWebViewClient() {
            return mWebViewClient;
        }

        public void setContentLoader(IFullscreenContentLoader contentLoader) {
            mContentLoader = contentLoader;
        }

        public void setFullResponseData(ResponseBean fullResponseData) {
            mFullResponseData = fullResponseData;
        }

        /**
         * A null argument leaves the current value unchanged, for example the default 1800. A
         * non-null argument is unboxed and stored.
         */
        public void setInterstitialShowtime(Integer interstitialShowtime) {
            if (interstitialShowtime != null) {
                mInterstitialShowtime = interstitialShowtime;
            }
        }

        public void setRequestData(RequestData requestData) {
            mRequestData = requestData;
        }

        public void setResponseData(ResponseData responseData) {
            mResponseData = responseData;
        }

        public void setRichMediaListener(IRichMediaAdListener richMediaListener) {
            this.mRichMediaListener = richMediaListener;
        }

        public void setWebViewClient(WebViewClient webViewClient) {
            this.mWebViewClient = webViewClient;
        }

    }

    /**
     * Holds no state, yet getVideoParams still hands out one shared instance.
     */
    public static final class VideoParams {
    }
}
