package com.rentavik.lib.component.networkcomponent.rentavik;

import android.webkit.WebViewClient;

import com.rentavik.lib.component.networkcomponent.rentavik.html.IFullscreenContentLoader;
import com.rentavik.lib.component.networkcomponent.rentavik.html.IRichMediaAdListener;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean$ResponseData;

public final class FullscreenParams$ScriptsParams {

    private WebViewClient mWebViewClient;
    private RequestData mRequestData;
    private ResponseBean$ResponseData mResponseData;
    private ResponseBean mFullResponseData;
    private IFullscreenContentLoader mContentLoader;
    private int mInterstitialShowtime = 1800;
    private IRichMediaAdListener mRichMediaListener;

    FullscreenParams$ScriptsParams() {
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

    public ResponseBean$ResponseData getResponseData() {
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

    public void setInterstitialShowtime(Integer interstitialShowtime) {
        if (interstitialShowtime != null) {
            mInterstitialShowtime = interstitialShowtime;
        }
    }

    public void setRequestData(RequestData requestData) {
        mRequestData = requestData;
    }

    public void setResponseData(ResponseBean$ResponseData responseData) {
        mResponseData = responseData;
    }

    public void setRichMediaListener(IRichMediaAdListener richMediaListener) {
        this.mRichMediaListener = richMediaListener;
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        this.mWebViewClient = webViewClient;
    }

}
