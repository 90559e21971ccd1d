/*
 * A WebView that hosts rich-media ad content and talks to it in both directions. HTML loaded
 * through loadDataWithBaseURL is wrapped by a content provider first. The page calls the annotated
 * methods on the "rentavikBridge" object, which forward numbered events to MraidEventBus, and
 * state goes back to the page as javascript: URLs built by JavascriptEventFactory. WebClient
 * tracks page loads: on finish it moves LOADING to DEFAULT and publishes the initial properties
 * and a ready event once per load. Attach, detach, layout and visibility changes also go to the
 * bus, and a configuration receiver is registered while attached. onDestroy marks the view HIDDEN,
 * tells the page, and tears down the receiver, provider and bus.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.networkcomponent.rentavik.html.CloseableContainer$ICloseDelayed;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ICloseControl;
import com.rentavik.lib.component.networkcomponent.rentavik.html.IRichMediaAdListener;
import com.rentavik.lib.component.networkcomponent.rentavik.html.IWrappedContentProvider;
import com.rentavik.lib.component.networkcomponent.rentavik.html.LoadingAwareWebView;
import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.WebViewClientWrapper;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class MraidView extends LoadingAwareWebView implements CloseableContainer$ICloseDelayed {

    final static LoggerExt LOG = LoggerExt.getInstance();

    final static String TAG = "MraidView";

    public static final String VERSION = "1.0";

    /**
     * Values reported to the page as placementType, chosen by mIsInterstitial.
     */
    final static String INTERSTITIAL_PLACEMENT_TYPE = "interstitial";
    final static String INLINE_PLACEMENT_TYPE = "inline";

    /**
     * Root content view of the hosting Activity; maxSize is taken from it and left out once
     * onDestroy clears it.
     */
    ViewGroup mContentParent;
    private ICloseControl mCloseButtonControl;

    final MraidViewState mViewState = new MraidViewState();
    final MraidEventBus mEventBus = new MraidEventBus(this);

    private JavascriptEventFactory mEventFactory;

    IRichMediaAdListener mRichMediaListener;
    boolean mIsInterstitial;
    private MraidOverlay mActiveOverlay;
    private BroadcastReceiver mConfigurationReceiver;
    /**
     * Zero until setCloseButtonShowDelay is called, and returned as the close delay.
     */
    private long mCloseButtonShowDelay;
    private IWrappedContentProvider mContentProvider;
    /**
     * Volatile so a write on one thread is seen by reads on another. mPageLoaded gates every
     * fireEvent, and mPublishedBridgeLoaded limits publishBridgeLoaded to once per page load.
     */
    volatile boolean mPageLoaded;
    volatile boolean mPublishedBridgeLoaded;

    @SuppressLint("NewApi")
    public MraidView(Context context) {
        super(context);

        // Forces software rendering for this view on API 11 and later; older versions have no
        // layer types.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mEventFactory = new JavascriptEventFactory("mraidview");
        // JavaScript must be on for both directions: the page calling the bridge and the
        // javascript: URLs that executeScriptUnSafe loads.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setPluginsEnabled(true);
        setFocusableInTouchMode(true);

        setScrollContainer(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        // Below API 17 every public method, getClass() included, would reach the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On older versions no bridge is added, so page calls such as close, expand or open
            // never reach these methods.
            addJavascriptInterface(this, "rentavikBridge");
        }

        // The override below wraps this client in WebClient, and LoadingAwareWebView then wraps
        // that in LoadingWebClient. This replaces the chain built during the super constructor.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());

        // The context must be an Activity; any other context makes this cast throw.
        this.mContentParent = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
    }
    
    /**
     * Events are dropped, not queued, until the page has loaded, and again once wasDestroyed()
     * reports true.
     */
    private void fireEvent(String event) {
        if (this.mPageLoaded && !wasDestroyed()) {
            executeScriptUnSafe(event);
        }
    }

    private MraidEventBus getEventBus() {
        return mEventBus;
    }

    /**
     * The null check means repeated calls, such as one per attach, register at most one receiver.
     * Failures are only logged.
     */
    private void startConfigurationListener() {
        try {
            if (mConfigurationReceiver == null) {
                mConfigurationReceiver = new ConfigurationBroadcastReceiver(this);
                getContext().registerReceiver(mConfigurationReceiver,
                        new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
            }
        } catch (Exception e) {
            LOG.logThrowable(TAG, e);
        }

    }

    private void stopConfigurationListener() {
        if (mConfigurationReceiver != null) {
            try {
                // The field is cleared only after unregistering succeeds. If unregistering throws,
                // the receiver stays referenced and startConfigurationListener will not register
                // another.
                getContext().unregisterReceiver(mConfigurationReceiver);
                mConfigurationReceiver = null;
            } catch (Exception e) {
                LOG.logThrowable(TAG, e);
            }
        }
    }

    /**
     * Uses screen location and measured size in raw pixels, not dip. A view at (10, 200) measured
     * 320 by 50 gives "{x: 10, y:200, width:320, height: 50}".
     */
    void addCurrentPositionValue(Map args) {

        StringBuilder builder = new StringBuilder();
        int[] locations = new int[2];
        getLocationOnScreen(locations);
        builder.append("{x: ").append(locations[0]).append(", y:")
                .append(locations[1]).append(", width:").append(getMeasuredWidth())
                .append(", height: ").append(getMeasuredHeight()).append("}");
        args.put("currentPosition", builder.toString());

    }

    void addMaxSizeValue(Map args) {
        String maxSize = getMaxSize();

        // Without a content parent, maxSize is left out of the map rather than sent as null.
        if (mContentParent != null && maxSize != null) {
            args.put("maxSize", maxSize);
        }
    }

    void addOrientationValue(Map args) {
        args.put("orientation", Utils.getOrientation(getContext()));
    }

    void addPlacementTypeValue(Map args) {
        args.put("placementType", mIsInterstitial ? INTERSTITIAL_PLACEMENT_TYPE
                : INLINE_PLACEMENT_TYPE);
    }

    void addScreenSizeValue(Map args) {
        args.put("screenSize", getScreenSize());
    }

    void addStateValue(Map args) {
        // The state enum name is lowercased, so DEFAULT is sent as "default".
        args.put("state", mViewState.getState().name().toLowerCase());
    }

    void addSupportedFeatures(Map args) {
        args.put("supports", DeviceCapabilitiesManager.getCapabilities(getContext()
                .getApplicationContext()));
    }

    void addViewableValue(Map args) {
        // isShown is true only when this view and every ancestor are visible.
        args.put("viewable", isShown());
    }

    @JavascriptInterface
    public void changeOrientationProperiesInLive(String properties) {
        // Uses event type 3, the same as expand, with null in place of a destination URL.
        sendEvent(3, null, properties);

    }

    @JavascriptInterface
    public void close() {
        sendEvent(2);
    }

    /**
     * Closes the MraidView externally. A still loading interstitial finishes its hosting activity.
     */
    public void closeExternally() {
        // A still-loading interstitial finishes its Activity directly. Every other case goes
        // through the same close event the page sends.
        if (mViewState.getState() == MraidBridgeState.LOADING && mIsInterstitial) {
            ((Activity) getContext()).finish();
        } else {
            close();
        }
    }

    @JavascriptInterface
    public void createCalendarEvent(String eventAsJson) {
        sendEvent(8, eventAsJson);
    }

    /**
     * Loads the script as a javascript: URL without the page-loaded check that fireEvent applies.
     */
    void executeScriptUnSafe(String script) {
        loadUrl("javascript:" + script);
    }

    @JavascriptInterface
    public void expand(String destinationUrl, String properties) {
        sendEvent(3, destinationUrl, properties);

    }

    void fireComplexChangeEvent(Map properties) {
        fireEvent(mEventFactory.createChangeEvent(properties));
    }

    void fireErrorEvent(String errorMessage, String relatedAction) {
        fireEvent(mEventFactory.createErrorEvent(errorMessage, relatedAction));
    }

    void fireSimpleChangeEvent(String propertyName, Object propertyValue) {
        fireEvent(mEventFactory.createSimpleChangeEvent(propertyName, propertyValue));
    }

    void fireVisibilityRelatedComplexEvent() {
        fireVisibilityRelatedComplexEvent(false);
    }

    /**
     * Sends one change event with viewable and currentPosition, plus state when updateState is
     * true. Does nothing before the page has loaded.
     */
    void fireVisibilityRelatedComplexEvent(boolean updateState) {
        if (mPageLoaded) {
            Map changed = new HashMap();
            if (updateState) {
                addStateValue(changed);
            }
            addViewableValue(changed);
            addCurrentPositionValue(changed);
            fireComplexChangeEvent(changed);
        }
    }

    MraidOverlay getActiveOverlay() {
        return this.mActiveOverlay;
    }

    public ICloseControl getCloseButtonControl() {
        return mCloseButtonControl;
    }

    public long getCloseButtonShowDelay() {
        return mCloseButtonShowDelay;
    }

    @Override
    public long getCloseDelay() {
        return getCloseButtonShowDelay();
    }

    /**
     * Passes the content parent's width and height through Utils.scaleToDip; before that view is
     * laid out, both are 0.
     */
    String getMaxSize() {
        String result;

        if (mContentParent != null) {
            result = new StringBuilder().append("{width: ")
                    .append(Utils.scaleToDip(mContentParent.getWidth())).append(", height: ")
                    .append(Utils.scaleToDip(mContentParent.getHeight())).append("}").toString();
        } else {
            result = null;
            LOG.logDebug(TAG,
                    "MraidView is not attached to a layout, hence maxSize will be set after attaching");
        }

        return result;
    }

    public IRichMediaAdListener getRichMediaListener() {
        return mRichMediaListener;
    }

    /**
     * Unlike getViewSize and addCurrentPositionValue, these screen dimensions are passed through
     * Utils.scaleToDip.
     */
    String getScreenSize() {
        Context context = getContext();
        int screenWidth = Utils.getScreenWidth(context);
        int screenHeight = Utils.getScreenHeight(context);

        return "{width:" + Utils.scaleToDip(screenWidth) + ", height:"
                + Utils.scaleToDip(screenHeight) + "}";

    }

    String getViewSize() {
        return "{width: " + getMeasuredWidth() + ", height: " + getMeasuredHeight() + "}";
    }

    public boolean isIsInterstitial() {
        return mIsInterstitial;
    }

    /**
     * @see android.webkit.WebView#loadDataWithBaseURL(String, String, String, String, String)
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType,
            String encoding, String historyUrl) {
        // The provider is created on the first load and then reused. Every load through this
        // method has its data passed through prepareWrappedContent before it reaches the WebView.
        if (mContentProvider == null) {
            mContentProvider = new MraidWrappedContentProvider();
        }

        data = mContentProvider.prepareWrappedContent(data);

        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach sends event 5 with true and detach sends it with false. The configuration
        // receiver is therefore registered only while attached.
        sendEvent(5, true);
        startConfigurationListener();
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);

        // State is set to HIDDEN first so the forced state update carries "hidden", provided
        // fireEvent still lets events through after super.onDestroy.
        this.mViewState.setState(MraidBridgeState.HIDDEN);
        this.fireVisibilityRelatedComplexEvent(true);

        this.stopConfigurationListener();

        if (mContentProvider != null) {
            mContentProvider.destroy();
        }

        // With the parent cleared, later maxSize values are null and left out.
        this.mContentParent = null;

        this.mEventBus.destroy();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sendEvent(5, false);
        stopConfigurationListener();
    }

    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        // Returns false so no key event is consumed here.
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Event 7 is sent only when the layout bounds actually changed.
        if (changed) {
            sendEvent(7);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Forwards the raw visibility constant as the event's only parameter.
        sendEvent(4, visibility);
    }

    @JavascriptInterface
    public void open(String url) {
        sendEvent(1, url);
    }

    void publishBridgeLoaded() {
        // Publishes once per page load and only while the view is shown. If it is not shown when
        // the page finishes, nothing is sent and the method can be called again. Properties go out
        // as one change event, followed by the ready event, before the flag is set.
        if (this.mPageLoaded && !this.mPublishedBridgeLoaded && isShown()) {
            Map properties = new HashMap();
            addStateValue(properties);
            addPlacementTypeValue(properties);
            addViewableValue(properties);
            addMaxSizeValue(properties);
            addScreenSizeValue(properties);
            addSupportedFeatures(properties);
            addOrientationValue(properties);
            fireComplexChangeEvent(properties);
            executeScriptUnSafe(mEventFactory.createReadyEvent());
            this.mPublishedBridgeLoaded = true;
        }
    }

    @JavascriptInterface
    public void resize(String properties) {
        sendEvent(10, properties);
    }

    /**
     * Params are forwarded as the varargs array, so sendEvent(4, visibility) passes a one-element
     * array holding the boxed int.
     */
    void sendEvent(int type, Object... params) {
        MraidEventBus eventBus = getEventBus();
        if (eventBus != null) {
            eventBus.sendEvent(type, params);
        } else {
            LOG.logWarning(TAG, "Events bus is not ready yet.");
        }
    }

    public void setCloseButtonControl(ICloseControl closeControlAdapter) {
        this.mCloseButtonControl = closeControlAdapter;
    }

    public void setCloseButtonShowDelay(long showDelay) {
        this.mCloseButtonShowDelay = showDelay;
    }

    public void setIsInterstitial(boolean isInterstitial) {
        this.mIsInterstitial = isInterstitial;
    }

    void setOpenedOverlay(MraidOverlay overlay) {
        mActiveOverlay = overlay;
    }

    public void setRichMediaListener(IRichMediaAdListener richMediaListener) {
        this.mRichMediaListener = richMediaListener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(new WebClient(this, client));

    }

    @JavascriptInterface
    public void storePicture(String imageUrl) {
        sendEvent(9, imageUrl);
    }

    @JavascriptInterface
    public void useCustomClose(final boolean useCustomClose) {
        // The close control is captured at call time and touched only inside a Runnable posted to
        // the view's UI thread.
        final ICloseControl closeControl = this.mCloseButtonControl;
        if (closeControl != null) {
            post(new Runnable() {

                @Override
                public void run() {

                    // The built-in button is shown when useCustomClose is false, and setIsShown is
                    // called only when that differs from its current state.
                    if (closeControl.isShown() != !useCustomClose) {
                        closeControl.setIsShown(!useCustomClose);
                    }
                }
            });
        }
    }

    /**
     * Follows the page loading of a MraidView and publishes its bridge once the page has loaded.
     */
    static final class WebClient extends WebViewClientWrapper {

        private final MraidView mView;

        WebClient(MraidView view, WebViewClient original) {
            super(original);
            mView = view;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Clearing both flags on each new page stops fireEvent until the next finish and lets
            // that finish publish the bridge again.
            super.onPageStarted(view, url, favicon);
            mView.mPageLoaded = false;
            mView.mPublishedBridgeLoaded = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mView.mPageLoaded = true;
            // Only LOADING moves to DEFAULT, so a later page load keeps states such as HIDDEN.
            if (mView.mViewState.getState() == MraidBridgeState.LOADING) {
                mView.mViewState.setState(MraidBridgeState.DEFAULT);
            }
            mView.publishBridgeLoaded();
        }
    }
}
