/*
 * Extends the track-click handler so the location URL comes from the UrlProvider and a new-window
 * click opens through a ClickLauncherSource. That source's parameters add one
 * RedirectClickListener, serving as both the WebView client and the rich media listener, and the
 * source goes to ActivtyLauncher under this class's tag. The adaptor listener and network name
 * must be set through the setters before a click, since they are read when the params are built,
 * not when the source is made.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;

import com.rentavik.lib.component.AbstractAdaptor.AdaptorListenerWrapper;
import com.rentavik.lib.component.ComponentState;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikTrackClickResponseHandler;
import com.rentavik.lib.component.networkcomponent.rentavik.ClickLauncherSource;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenParams;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenParams.ScriptsParams;

class RentavikScriptTrackClickResponseHandler extends RentavikTrackClickResponseHandler {

    private static final String TAG = RentavikScriptTrackClickResponseHandler.class.getSimpleName();
    IRentavikAdaptorListener mAdaptorListener;
    String mNetworkName;
    final UrlProvider mUrlProvider;

    RentavikScriptTrackClickResponseHandler(Context context, ComponentState currentState,
            UrlProvider urlProvider) {
        super(context, currentState);
        mUrlProvider = urlProvider;
    }

    @Override
    protected String getOverridenLocationUrl() {
        // Each call asks the provider again, so the URL is the provider's current value.
        return mUrlProvider.getUrl();
    }

    @Override
    protected void launchInNewWindowActivity(String url) {
        ClickLauncherSource source = new ClickLauncherSource(mContext, url,
                mCurrentState.getResponseData(), mCurrentState.getFullResponse()) {
            @Override
            protected FullscreenParams createParametersObject() {
                FullscreenParams params = super.createParametersObject();
                ScriptsParams scriptParams = params.getScriptsParams();
                // The cast requires mAdaptorListener to be an AdaptorListenerWrapper, or it throws
                // ClassCastException.
                RedirectClickListener listener = new RedirectClickListener(
                        (AdaptorListenerWrapper) mAdaptorListener, mNetworkName, true, mUrlProvider);
                scriptParams.setWebViewClient(listener);
                scriptParams.setRichMediaListener(listener);
                return params;
            }
        };

        // The launcher gets the fixed name "rentavikScript"; mNetworkName goes only to the
        // listener.
        new ActivtyLauncher(source, mContext).setTag(TAG).setNetworkName("rentavikScript")
                .launchActivity();
    }

    void setAdaptorListener(IRentavikAdaptorListener adaptorListener) {
        mAdaptorListener = adaptorListener;
    }

    void setNetworkName(String networkName) {
        mNetworkName = networkName;
    }
}
