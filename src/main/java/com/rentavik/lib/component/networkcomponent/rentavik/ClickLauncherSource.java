/*
 * Supplies the activity launcher with what it needs to open RentavikFullscreenActivity for a
 * clicked redirect URL. beforeLaunch builds a FullscreenParams holding both response beans, a long
 * interstitial show time and a UrlContentLoader for that URL, and registers it in
 * RentavikFullscreenConfiguration keyed by the URL. getIntent carries the same URL and the
 * ScriptFullscreen implementation id as extras. isAllowedToLaunch refuses while
 * ScriptFullscreen.sIsShowing is true, and the failure and success callbacks do nothing.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.content.Intent;

import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenParams.ScriptsParams;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ScriptFullscreen;
import com.rentavik.lib.component.networkcomponent.rentavik.html.UrlContentLoader;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;

public class ClickLauncherSource implements IActivityLauncherSource {

    private final Context mContext;
    private final String mRedirectUrl;
    private final ResponseData mResponseData;
    private final ResponseBean mFullResponseData;

    public ClickLauncherSource(Context context, String url, ResponseData responseData,
            ResponseBean fullResponseData) {
        mRedirectUrl = url;
        mContext = context;
        mResponseData = responseData;
        mFullResponseData = fullResponseData;
    }

    @Override
    public void beforeLaunch() {
        // create object with parameters
        FullscreenParams params = createParametersObject();

        // pass data to dynamic configuration
        RentavikFullscreenConfiguration.setFullscreenParams(mRedirectUrl, params);
    }

    /**
     * Protected so a subclass can call super and then add to the scripts params, as the script
     * click handler does with its redirect listener; each call returns a new object.
     */
    protected FullscreenParams createParametersObject() {
        FullscreenParams params = new FullscreenParams();

        ScriptsParams scriptsParams = params.getScriptsParams();
        scriptsParams.setFullResponseData(mFullResponseData);
        scriptsParams.setResponseData(mResponseData);
        scriptsParams.setInterstitialShowtime(5000000);// for permanent interstitial
        scriptsParams.setContentLoader(new UrlContentLoader(mRedirectUrl));
        return params;
    }

    @Override
    public Intent getIntent() {
        // The "url" extra holds the same value that beforeLaunch used as the key when it stored
        // the params.
        Intent intent = new Intent(mContext.getApplicationContext(), RentavikFullscreenActivity.class);
        intent.putExtra("imlementationIdKey", ScriptFullscreen.IMPLEMENTATION_ID);
        intent.putExtra("url", mRedirectUrl);
        return intent;
    }

    @Override
    public boolean isAllowedToLaunch() {
        // While that static flag is true this returns false, so no launch is made.
        return !ScriptFullscreen.sIsShowing;
    }

    @Override
    public void onActivityNotFound(String errorMessage) {
        // do nothing
    }


    @Override
    public void onFailToLaunch(String errorMessage) {
        // do nothing
    }

    @Override
    public void onSuccesToLaunch() {
        // do nothing
    }
}
