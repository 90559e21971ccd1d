/*
 * Robolectric tests for MraidView, the web view that runs the rich-media bridge: how it injects
 * the bridge script, fires state, size and viewability events into the page, and carries out page
 * requests such as open, close, expand, resize, storing a picture and creating a calendar event.
 * setUp places the view at 300 by 250 pixels in the activity's root and records every javascript:
 * URL it loads, without the scheme, in mScripts, so tests read exactly what was sent to the page;
 * mHeard records rich-media listener calls. Most actions post work to the main looper, so tests
 * idle it before asserting, and storePicture is checked against a local HTTP server with polling.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.rentavik.lib.component.networkcomponent.rentavik.html.ICloseControl;
import com.rentavik.lib.component.networkcomponent.rentavik.html.IRichMediaAdListener;
import com.rentavik.lib.util.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MraidViewTest {

    /**
     * The script that fires the ready event; its position in mScripts marks the end of page setup.
     */
    private static final String READY = "mraidview.fireReadyEvent();";

    final List<String> mScripts = new ArrayList<String>();
    final List<String> mHeard = new ArrayList<String>();
    private Activity mActivity;
    private FrameLayout mRoot;
    private MraidView mView;
    private HttpServer mServer;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mRoot = new FrameLayout(mActivity);
        mActivity.setContentView(mRoot);
        // The override records each script and still loads it, so the view behaves as usual.
        mView = new MraidView(mActivity) {
            @Override
            public void loadUrl(String url) {
                mScripts.add(url.replaceFirst("^javascript:", ""));
                super.loadUrl(url);
            }
        };
        mView.setRichMediaListener(new IRichMediaAdListener() {
            @Override
            public void onExpand() {
                mHeard.add("expand");
            }

            @Override
            public void onCollapse() {
                mHeard.add("collapse");
            }

            @Override
            public void onOpenUrl(String url) {
                mHeard.add("open " + url);
            }
        });
        mRoot.addView(mView, new FrameLayout.LayoutParams(300, 250));
        // Runs layout and any posted work so tests start from an attached, measured view.
        idle();
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            // Stops the server a test started, with no delay.
            mServer.stop(0);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loadPage() {
        // Loads data, then drives the client's page callbacks by hand because Robolectric renders
        // nothing; the final idle delivers scripts posted when the page finishes.
        mView.loadDataWithBaseURL("http://ad.test/", "<p>ad</p>", "text/html", "utf-8", null);
        WebViewClient client = shadowOf(mView).getWebViewClient();
        client.onPageStarted(mView, "http://ad.test/", null);
        client.onPageFinished(mView, "http://ad.test/");
        idle();
    }

    private String lastScript() {
        // Throws if no script has been sent yet.
        return mScripts.get(mScripts.size() - 1);
    }

    private void assertError(String action) {
        // An error event must name the failed action as its last argument, e.g. for close the
        // script ends with , "close");
        assertTrue(lastScript(), lastScript().startsWith("mraidview.fireErrorEvent("));
        assertTrue(lastScript(), lastScript().endsWith(", \"" + action + "\");"));
    }

    private Intent nextStarted() {
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void loadPublishesBridgeOnceThenChanges() {
        loadPage();
        String data = shadowOf(mView).getLastLoadDataWithBaseURL().data;
        // The loaded data is the ad HTML with a script tag for the bridge in front of it.
        assertTrue(data.startsWith("<script src=\"https://cdn.example/mraid_bridge.js\""));
        assertTrue(data.endsWith("</script><p>ad</p>"));

        // The first change event is sent just before ready and carries default state, inline
        // placement, visibility, sizes, supported features and orientation 0.
        int ready = mScripts.indexOf(READY);
        String change = mScripts.get(ready - 1);
        assertTrue(change, change.startsWith("mraidview.fireChangeEvent({"));
        for (String part : new String[] {"state: \"default\"", "placementType: \"inline\"", "viewable: true",
                "maxSize: {width: ", "screenSize: {width:", "supports: {", "orientation: 0"}) {
            assertTrue(change + " lacks " + part, change.contains(part));
        }

        // After the page is up, becoming invisible and a new layout send only change events:
        // viewability false with the position, then a size change.
        mView.setVisibility(View.INVISIBLE);
        mView.onLayout(true, 0, 0, 100, 50);
        idle();
        // ready was fired once, so its last index equals its first.
        assertEquals(ready, mScripts.lastIndexOf(READY));
        assertTrue(mScripts.toString(), mScripts.toString().contains("viewable: false, currentPosition: {x: "));
        assertTrue(lastScript(), lastScript().startsWith("mraidview.fireChangeEvent({size: {width: "));
    }

    @Test
    public void eventsWaitForThePage() {
        // Before any page is loaded, visibility changes send no scripts at all.
        mView.setVisibility(View.INVISIBLE);
        mView.setVisibility(View.VISIBLE);
        idle();
        assertTrue(mScripts.isEmpty());
    }

    @Test
    public void openStartsViewIntentAndTellsListener() {
        loadPage();
        // Opening starts an ACTION_VIEW intent for the URL and passes the same URL to the
        // listener.
        mView.open("http://shop.test/item");
        idle();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://shop.test/item", intent.getDataString());
        assertEquals("open http://shop.test/item", mHeard.get(0));
    }

    @Test
    public void closeHidesInlineViewThenRefuses() {
        loadPage();
        // Closing an inline view hides it with GONE and fires the hidden state.
        mView.close();
        idle();
        assertEquals(View.GONE, mView.getVisibility());
        assertTrue(mScripts.contains("mraidview.fireChangeEvent({state: \"hidden\"});"));

        // A second close, while already hidden, answers with an error event for close.
        mView.close();
        idle();
        assertError("close");
    }

    @Test
    public void closeFinishesInterstitial() {
        // Set before loading; closing an interstitial finishes the hosting activity.
        mView.setIsInterstitial(true);
        loadPage();
        mView.close();
        idle();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void expandMovesViewIntoOverlayAndCloseButtonCollapses() {
        loadPage();
        // With no URL the view itself moves into an overlay; a numeric width and a string height
        // are both read as dips, e.g. 200 dip becomes Utils.scale(200) pixels.
        mView.expand(null, "{width: 200.0, height: \"100\", useCustomClose: false}");
        idle();
        ViewGroup overlay = (ViewGroup) mView.getParent();
        // The overlay layout hangs from mContentParent.
        assertSame(mView.mContentParent, overlay.getParent());
        assertSame(mView.getActiveOverlay().getLayout(), overlay);
        assertEquals((int) Utils.scale(200), mView.getLayoutParams().width);
        assertEquals((int) Utils.scale(100), mView.getLayoutParams().height);
        assertEquals(MraidBridgeState.EXPANDED, mView.mViewState.getState());
        assertTrue(mScripts.contains("mraidview.fireChangeEvent({state: \"expanded\"});"));

        // forceOrientation landscape sets the activity to landscape; without it, and with changes
        // disallowed, the orientation is locked.
        mView.changeOrientationProperiesInLive("{allowOrientationChange: false, forceOrientation: \"landscape\"}");
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());
        mView.changeOrientationProperiesInLive("{allowOrientationChange: false}");
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, mActivity.getRequestedOrientation());

        // Child 1 of the overlay is the close button; clicking it collapses the view back into
        // mRoot at its old 300 px width, clears the overlay and returns the state to default.
        overlay.getChildAt(1).performClick();
        idle();
        assertSame(mRoot, mView.getParent());
        assertEquals(300, mView.getLayoutParams().width);
        assertNull(mView.getActiveOverlay());
        assertEquals(MraidBridgeState.DEFAULT, mView.mViewState.getState());
        // The listener heard expand, then collapse.
        assertEquals("[expand, collapse]", mHeard.toString());
    }

    @Test
    public void expandWithUrlShowsItInOverlayWithoutCloseButtonWhenCustom() {
        loadPage();
        // With a URL a new web view loads it in the overlay while the view stays in mRoot;
        // useCustomClose leaves the layout with no close button.
        mView.expand("http://ad.test/big", "{useCustomClose: true}");
        idle();
        MraidOverlay overlay = mView.getActiveOverlay();
        ActivityAwareWebView child = (ActivityAwareWebView) overlay.getChildView();
        assertEquals("http://ad.test/big", shadowOf(child).getLastLoadedUrl());
        ViewGroup layout = (ViewGroup) overlay.getLayout();
        assertEquals(1, layout.getChildCount());
        assertSame(mRoot, mView.getParent());

        // Closing destroys the overlay's web view and detaches its layout.
        mView.close();
        idle();
        assertTrue(child.wasDestroyed());
        assertNull(layout.getParent());
    }

    @Test
    public void expandRejectsBadProperties() {
        loadPage();
        // Truncated JSON and null properties both fire an expand error and leave the view in
        // mRoot.
        mView.expand(null, "{width: ");
        idle();
        assertError("expand");
        mView.expand(null, null);
        idle();
        assertError("expand");
        assertSame(mRoot, mView.getParent());
    }

    @Test
    public void resizeSetsSizeInDipsOrRefuses() {
        loadPage();
        // Resize takes dips for both sides; a missing height fires a resize error.
        mView.resize("{width: 50, height: 60}");
        idle();
        assertEquals((int) Utils.scale(50), mView.getLayoutParams().width);
        assertEquals((int) Utils.scale(60), mView.getLayoutParams().height);
        mView.resize("{width: 50}");
        idle();
        assertError("resize");
    }

    /**
     * Binds a loopback server to a free port the system picks for port 0; every path answers with
     * the given status and body, the base URL is returned, and tearDown stops the server.
     */
    private String serve(final int status, final byte[] body) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    private void waitFor(int scripts) throws InterruptedException {
        // Polls at most 250 times every 20 ms, about 5 seconds, idling the main looper so results
        // posted from background work reach the page.
        for (int i = 0; i < 250 && mScripts.size() < scripts; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void storePictureSavesIntoPicturesAndScans() throws Exception {
        loadPage();
        String base = serve(200, new byte[] {1, 2, 3});
        // The file is named after the URL's last path segment and saved in the public Pictures
        // folder.
        mView.storePicture(base + "/pics/cat.png");
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "cat.png");
        // Waits at most about 5 seconds for the first log of the media scanner helper.
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("MediaScannerWrapper").isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(3, picture.length());
        // The 3 served bytes are saved, and the scanned path is the picture's.
        assertTrue(ShadowLog.getLogsForTag("MediaScannerWrapper").get(0).msg.contains(picture.getPath()));
    }

    @Test
    public void storePictureReportsFailedDownload() throws Exception {
        loadPage();
        String base = serve(404, new byte[] {1});
        // Scripts are counted first so waitFor waits for exactly one new one, the error for the
        // 404 answer.
        int before = mScripts.size();
        mView.storePicture(base + "/missing.png");
        waitFor(before + 1);
        assertError("storePicture");
    }

    @Test
    public void createCalendarEventStartsEditIntent() {
        loadPage();
        // The JSON fields become calendar extras: title, description, eventLocation, and begin and
        // end as longs.
        mView.createCalendarEvent("{title: \"Sale\", description: \"Big\", location: \"Mall\", begin: 1000,"
                + " end: 2000}");
        idle();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("vnd.android.cursor.item/event", intent.getType());
        assertEquals("Sale", intent.getStringExtra("title"));
        assertEquals("Big", intent.getStringExtra("description"));
        assertEquals("Mall", intent.getStringExtra("eventLocation"));
        assertEquals(1000L, intent.getLongExtra("beginTime", 0));
        assertEquals(2000L, intent.getLongExtra("endTime", 0));

        // Text that is not JSON fires a createCalendarEvent error.
        mView.createCalendarEvent("not json");
        idle();
        assertError("createCalendarEvent");
    }

    @Test
    public void useCustomCloseSwitchesCloseControl() {
        // The one-element array lets the anonymous control change a flag the test can read.
        final boolean[] shown = {true};
        mView.setCloseButtonControl(new ICloseControl() {
            @Override
            public boolean isShown() {
                return shown[0];
            }

            @Override
            public void setIsShown(boolean isShown) {
                shown[0] = isShown;
            }
        });
        // true hides the close control and false shows it again.
        mView.useCustomClose(true);
        idle();
        assertFalse(shown[0]);
        mView.useCustomClose(false);
        idle();
        assertTrue(shown[0]);
    }

    @Test
    public void configurationChangeFiresOrientationAndSizeUntilDestroy() {
        loadPage();
        // A configuration change broadcast makes the view send its orientation and screen size.
        mActivity.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertTrue(lastScript(), lastScript().contains("orientation: 0"));
        assertTrue(lastScript(), lastScript().contains("screenSize: {width:"));

        // Destroy sets the hidden state and unregisters the configuration receiver.
        mView.onDestroy(mActivity);
        assertEquals(MraidBridgeState.HIDDEN, mView.mViewState.getState());
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication())
                .getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver instanceof ConfigurationBroadcastReceiver);
        }
        int scripts = mScripts.size();
        // After destroy, open and close send no script and start no activity.
        mView.open("http://shop.test/");
        mView.close();
        idle();
        assertEquals(scripts, mScripts.size());
        assertNull(nextStarted());
    }
}
