/*
 * Queues the bridge requests of one MraidView as messages to a main-looper handler, so each runs
 * on the UI thread in the order sent, then dispatches them by type number to open a URL, close,
 * expand, resize, report size or visibility, add a calendar event or store a picture. Expand and
 * close share state: before the view itself moves into an overlay, its parent, position and layout
 * params are saved so close can put it back. After destroy, nothing is sent or handled, and a
 * picture download finishing later is ignored.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.networkcomponent.rentavik.html.IRichMediaAdListener;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Carries the requests of a MraidView's bridge to the UI thread and carries them out there.
 */
@SuppressWarnings("deprecation")
final class MraidEventBus {

    static final String TAG = "MraidEventBus";
    static final LoggerExt LOG = LoggerExt.getInstance();

    private final MraidView mView;
    private final Handler mHandler;
    /**
     * Volatile so a destroy is seen by callers of sendEvent on any thread.
     */
    private volatile boolean mDestroyed;

    // where the view stood before it expanded itself
    private ViewGroup mOriginalParent;
    /**
     * Index and params are meaningful only while mOriginalParent is not null.
     */
    private int mOriginalIndex;
    private ViewGroup.LayoutParams mOriginalParams;

    MraidEventBus(MraidView view) {
        mView = view;
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Messages already queued when destroy ran are dropped here too.
                if (!mDestroyed) {
                    handleEvent(msg.what, (Object[]) msg.obj);
                }
            }
        };
    }

    void sendEvent(int type, Object... params) {
        if (!mDestroyed) {
            // The params array rides in msg.obj and comes back as Object[] in handleEvent.
            mHandler.obtainMessage(type, params).sendToTarget();
        }
    }

    void destroy() {
        mDestroyed = true;
        // A null token removes every pending message and callback of this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the UI thread; params are the values given to sendEvent for that type, e.g. type 3
     * with a URL and a properties JSON string.
     */
    void handleEvent(int type, Object[] params) {
        switch (type) {
            case 1:
                open((String) params[0]);
                break;
            case 2:
                close();
                break;
            case 3:
                expand((String) params[0], (String) params[1]);
                break;
            case 4:
            // Types 4 and 5 do the same: mark the bridge loaded, then send the visibility-related
            // properties.
            case 5:
                mView.publishBridgeLoaded();
                mView.fireVisibilityRelatedComplexEvent();
                break;
            case 7:
                mView.publishBridgeLoaded();
                // Type 7 reports the current view size after marking the bridge loaded.
                mView.fireSimpleChangeEvent("size", mView.getViewSize());
                break;
            case 8:
                createCalendarEvent((String) params[0]);
                break;
            case 9:
                storePicture((String) params[0]);
                break;
            case 10:
                resize((String) params[0]);
                break;
            // Type 6 and any unlisted number are only logged.
            default:
                LOG.logWarning(TAG, "Unknown event {0}", type);
        }
    }

    private Activity getActivity() {
        // Requires the view to have been created with an Activity context; any other context
        // throws ClassCastException here.
        return (Activity) mView.getContext();
    }

    private void setState(MraidBridgeState state) {
        // The native state changes first, then the page hears the lowercase name, e.g. EXPANDED is
        // sent as expanded.
        mView.mViewState.setState(state);
        mView.fireSimpleChangeEvent("state", state.name().toLowerCase());
    }

    private void open(String url) {
        // The listener hears of the URL only after a successful start; a failure becomes an error
        // event for open instead.
        try {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            IRichMediaAdListener listener = mView.getRichMediaListener();
            if (listener != null) {
                listener.onOpenUrl(url);
            }
        } catch (RuntimeException e) {
            mView.fireErrorEvent("Can not open " + url + ": " + e.getMessage(), "open");
        }
    }

    private void close() {
        // From EXPANDED close collapses to DEFAULT, from DEFAULT it hides, and in LOADING or
        // HIDDEN it only sends an error.
        MraidBridgeState state = mView.mViewState.getState();
        if (state == MraidBridgeState.EXPANDED) {
            MraidOverlay overlay = mView.getActiveOverlay();
            mView.setOpenedOverlay(null);
            overlay.hideOverlayed();
            // When the overlay held the view itself, the view returns to its saved parent at its
            // old index with its old params; a separate web view loaded from a URL is destroyed
            // along with the overlay instead.
            if (overlay.getChildView() == mView) {
                if (mOriginalParent != null) {
                    mOriginalParent.addView(mView, mOriginalIndex, mOriginalParams);
                }
            } else {
                overlay.onDestroy(getActivity());
            }
            setState(MraidBridgeState.DEFAULT);
            IRichMediaAdListener listener = mView.getRichMediaListener();
            if (listener != null) {
                listener.onCollapse();
            }
        } else if (state == MraidBridgeState.DEFAULT) {
            setState(MraidBridgeState.HIDDEN);
            // An interstitial closes by finishing its activity; an inline ad just disappears with
            // GONE.
            if (mView.mIsInterstitial) {
                getActivity().finish();
            } else {
                mView.setVisibility(View.GONE);
            }
        } else {
            mView.fireErrorEvent("Can not close in " + state.name().toLowerCase() + " state", "close");
        }
    }

    private void expand(String url, String properties) {
        ExpandProperties expandProperties = new ExpandProperties();
        try {
            // Properties must be a JSON object; e.g.
            // {"useCustomClose":true,"forceOrientation":"portrait"} sets those two and leaves the
            // rest unset.
            JSONObject json = new JSONObject(properties);
            expandProperties.setWidth(ExpandedProperties.getIntegerValue(json.opt("width")));
            expandProperties.setHeight(ExpandedProperties.getIntegerValue(json.opt("height")));
            if (json.has("useCustomClose")) {
                expandProperties.setUseCustomClose(json.getBoolean("useCustomClose"));
            }
            if (json.has("allowOrientationChange")) {
                expandProperties.setAllowOrientationChange(json.getBoolean("allowOrientationChange"));
            }
            expandProperties.setForceOrientation(json.optString("forceOrientation", null));
        } catch (Exception e) {
            // Any parse or type failure aborts the whole expand with an error event, so no partial
            // properties are applied.
            mView.fireErrorEvent("Bad expand properties: " + e.getMessage(), "expand");
            return;
        }

        // An already expanded ad is not expanded again, but its orientation settings below still
        // apply.
        if (mView.mViewState.getState() != MraidBridgeState.EXPANDED) {
            View child = mView;
            // Without a URL the view itself expands: it leaves its parent, with its place saved
            // for close.
            if (url == null) {
                mOriginalParent = (ViewGroup) mView.getParent();
                if (mOriginalParent != null) {
                    mOriginalIndex = mOriginalParent.indexOfChild(mView);
                    mOriginalParams = mView.getLayoutParams();
                    mOriginalParent.removeView(mView);
                }
            } else {
                // With a URL, a new web view loads that page in the overlay and the original view
                // stays where it is.
                child = new ActivityAwareWebView(getActivity());
                ((ActivityAwareWebView) child).loadUrl(url);
            }
            MraidOverlay overlay = new MraidOverlay(mView, child, expandProperties);
            mView.setOpenedOverlay(overlay);
            overlay.showOverlayed();
            setState(MraidBridgeState.EXPANDED);
            IRichMediaAdListener listener = mView.getRichMediaListener();
            if (listener != null) {
                listener.onExpand();
            }
        }
        applyOrientation(expandProperties);
    }

    private void applyOrientation(ExpandProperties properties) {
        String forceOrientation = properties.getForceOrientation();
        Boolean allowOrientationChange = properties.getAllowOrientationChange();
        // forceOrientation wins; only without it does allowOrientationChange choose between
        // unlocked and locked, and with neither the requested orientation is left as it was.
        if ("portrait".equals(forceOrientation)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("landscape".equals(forceOrientation)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (allowOrientationChange != null) {
            getActivity().setRequestedOrientation(allowOrientationChange
                    ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    : ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    private void resize(String properties) {
        try {
            JSONObject json = new JSONObject(properties);
            Map<String, Object> values = new HashMap<String, Object>();
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                values.put(key, json.get(key));
            }
            ExpandedProperties size = new ExpandedProperties(values);
            // Width and height are both required; otherwise an error is sent and the layout is
            // untouched.
            if (size.getWidth() == null || size.getHeight() == null) {
                mView.fireErrorEvent("Resize properties have no size", "resize");
                return;
            }
            ViewGroup.LayoutParams params = mView.getLayoutParams();
            if (params == null) {
                // A view without layout params gets new ones before the size is set.
                params = new ViewGroup.LayoutParams(0, 0);
            }
            // Both sizes pass through Utils.scale and are cut to int.
            params.width = (int) Utils.scale(size.getWidth());
            params.height = (int) Utils.scale(size.getHeight());
            mView.setLayoutParams(params);
        } catch (Exception e) {
            mView.fireErrorEvent("Bad resize properties: " + e.getMessage(), "resize");
        }
    }

    private void createCalendarEvent(String eventAsJson) {
        try {
            JSONObject event = new JSONObject(eventAsJson);
            // begin and end read as 0 when missing, and missing text fields as empty strings.
            Intent intent = new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event")
                    .putExtra("title", event.optString("title"))
                    .putExtra("description", event.optString("description"))
                    .putExtra("eventLocation", event.optString("location"))
                    .putExtra("beginTime", event.optLong("begin"))
                    .putExtra("endTime", event.optLong("end"));
            getActivity().startActivity(intent);
        } catch (Exception e) {
            mView.fireErrorEvent("Can not create calendar event: " + e.getMessage(), "createCalendarEvent");
        }
    }

    private void storePicture(final String url) {
        // The download runs on its own thread, off the UI thread; its outcome is posted back to
        // the handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The file is named after the URL's last path segment, or the current time in
                // milliseconds when there is none.
                String name = url == null ? null : Uri.parse(url).getLastPathSegment();
                final File file = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), name != null ? name
                        : String.valueOf(System.currentTimeMillis()));
                // A null URL counts as a failure without any download.
                final boolean saved = url != null && Utils.downloadToFile(url, file);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A bus destroyed during the download neither scans nor reports.
                        if (mDestroyed) {
                            return;
                        }
                        if (saved) {
                            // A stored file goes to the media scanner; a failure becomes a
                            // storePicture error event.
                            new MediaScannerWrapper(mView.getContext()).scan(file.getAbsolutePath());
                        } else {
                            mView.fireErrorEvent("Picture " + url + " can not be stored", "storePicture");
                        }
                    }
                });
            }
        }).start();
    }
}
