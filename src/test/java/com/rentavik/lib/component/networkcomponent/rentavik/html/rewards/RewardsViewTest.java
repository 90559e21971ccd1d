/*
 * Robolectric tests that put RewardsView into a real Activity's content view and check what it
 * does by recording every URL it passes to loadUrl, including the javascript: calls it sends to
 * the page. Click listeners and cache listeners write into a second list. A local HttpServer on a
 * free port supplies script and video bytes and counts requests. Network work is awaited by
 * sleeping and idling the main looper until an expected page event or a listener entry appears.
 * Each test then asserts on the recorded scripts, the view tree and the Activity's shadow.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.rentavik.lib.constants.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RewardsViewTest {

    /**
     * Every loadUrl argument in call order; a copy-on-write list because server or worker threads
     * may append while fired() iterates on the test thread.
     */
    final List<String> mScripts = new CopyOnWriteArrayList<String>();
    /**
     * Words from recorder() listeners and results from the cache listener; any entry also ends
     * waitUntil early.
     */
    final List<String> mHeard = new CopyOnWriteArrayList<String>();
    /**
     * Number of requests the local server has handled, whatever the path.
     */
    final AtomicInteger mRequests = new AtomicInteger();
    private Activity mActivity;
    private ViewGroup mContent;
    private RewardsView mView;
    private HttpServer mServer;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mContent = (ViewGroup) mActivity.findViewById(android.R.id.content);
        // The anonymous subclass records each URL and then calls super, so the view still loads it
        // and the tests can read every event the view sent to the page.
        mView = new RewardsView(mActivity) {
            @Override
            public void loadUrl(String url) {
                mScripts.add(url);
                super.loadUrl(url);
            }
        };
    }

    @After
    public void tearDown() {
        // mServer stays null in tests that never call serve(); stop(0) releases the port without
        // waiting for open exchanges.
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    /**
     * Runs every task queued on the main looper, so work the view posts takes effect before an
     * assertion reads it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View.OnClickListener recorder(final String word) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeard.add(word);
            }
        };
    }

    /**
     * The close button records "close", which checkContainer later expects as the only heard word.
     */
    private RewardsOverlayContainer showInContainer() {
        RewardsOverlayContainer container = new RewardsOverlayContainer(mContent, mView);
        container.setCloseListener(recorder("close"));
        container.showOverlayed();
        idle();
        return container;
    }

    /**
     * The shadow WebView does not drive the WebViewClient, so the page start and finish callbacks
     * are called by hand after the data load.
     */
    private void loadPage(String html) {
        mView.loadDataWithBaseURL("http://ad.test/", html, "text/html", "utf-8", null);
        idle();
        WebViewClient client = shadowOf(mView).getWebViewClient();
        client.onPageStarted(mView, "http://ad.test/", null);
        client.onPageFinished(mView, "http://ad.test/");
        idle();
    }

    /**
     * Matches the quoted event name followed by a quote, so "precached" does not match a script
     * containing ('precachedFailed'.
     */
    private boolean fired(String event) {
        for (String script : mScripts) {
            if (script.contains("('" + event + "'")) {
                return true;
            }
        }
        return false;
    }

    private String serve(final int status, final String body) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                mRequests.incrementAndGet();
                exchange.sendResponseHeaders(status, body.length());
                exchange.getResponseBody().write(body.getBytes("UTF-8"));
                exchange.close();
            }
        });
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * Polls at most 500 times 20 ms, about ten seconds, and stops as soon as the event fired or
     * anything was heard. Passing "none" makes only the listener list end the wait.
     */
    private void waitUntil(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !fired(event) && mHeard.isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void loadWrapsPageFetchesBridgeAndSendsStates() throws Exception {
        showInContainer();
        String tag = "<script src=\"https://cdn.example/rewards_bridge.js\" type=\"text/javascript\"></script>";
        // The bridge tag goes right after the page's own head tag, keeping that tag's case and
        // attributes.
        loadPage("<HTML><HEAD lang=en></head><body>x</body></html>");
        assertTrue(shadowOf(mView).getLastLoadDataWithBaseURL().data.startsWith("<HTML><HEAD lang=en>" + tag));
        // With only a body, a head holding the tag is placed in front of it.
        loadPage("<body>x</body>");
        assertTrue(shadowOf(mView).getLastLoadDataWithBaseURL().data.endsWith(tag + "</head><body>x</body>"));
        // With no markup at all, the text is wrapped in a full html, head and body skeleton.
        loadPage("x");
        String whole = shadowOf(mView).getLastLoadDataWithBaseURL().data;
        assertTrue(whole.startsWith("<html><head>") && whole.contains(tag) && whole.endsWith("x</body></html>"));

        assertTrue(mScripts.contains("javascript:" + RewardsView.BRIDGE_LOADED));
        assertTrue(mScripts.toString().contains("'stateChanged',{bridgeState: \"default\"});"));
        // The bridge URL is fetched off the main thread and cannot succeed in the test, so the log
        // is polled for up to ten seconds for the failure entry.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag(RewardsView.TAG).toString().indexOf("Failed to load") < 0;
                i++) {
            Thread.sleep(20);
        }
        boolean asked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(RewardsView.TAG)) {
            asked |= item.msg.contains("Failed to load resource: id - https://cdn.example/rewards_bridge.js");
        }
        assertTrue(asked);

        // Taking the view out of the window makes it send the hidden state as its latest script.
        mContent.removeAllViews();
        assertTrue(mScripts.get(mScripts.size() - 1).endsWith("'stateChanged',{bridgeState: \"hidden\"});"));
        mView.onDestroy(mActivity);
        assertTrue(mView.wasDestroyed());
    }

    @Test
    public void javaScriptCacheFetchesOnceThenServesFromMemoryAndDisc() throws Exception {
        String base = serve(200, "var bridge = 1;");
        JavaScriptCache.IResourceListener listener = new JavaScriptCache.IResourceListener() {
            @Override
            public void onResourceLoaded(String url, String data) {
                mHeard.add(data);
            }

            @Override
            public void onResourceLoadFailed(String url) {
                mHeard.add("failed");
            }
        };
        JavaScriptCache cache = new JavaScriptCache(mActivity, listener);
        cache.getResource(base + "/bridge.js");
        // The first answer comes from the server and is cleared, so the second lookup is checked
        // alone.
        waitUntil("none");
        // With the server stopped, the second lookup can only succeed from the cache, and the
        // request count stays at one.
        mServer.stop(0);
        mHeard.clear();
        cache.getResource(base + "/bridge.js");
        waitUntil("none");
        assertEquals("[var bridge = 1;]", mHeard.toString());
        assertEquals(1, mRequests.get());
        // The disc copy is named after the decimal hashCode of the full URL inside the cache
        // directory.
        File onDisc = new File(cache.getCacheDir(), String.valueOf((base + "/bridge.js").hashCode()));
        assertEquals("var bridge = 1;", new String(java.nio.file.Files.readAllBytes(onDisc.toPath()), "UTF-8"));

        mHeard.clear();
        // A URL never fetched, with the server down, reports failure through the listener.
        cache.getResource(base + "/other.js");
        waitUntil("none");
        assertEquals("[failed]", mHeard.toString());
        JavaScriptCache other = new JavaScriptCache(mActivity, listener);
        cache.release();
        other.release();
    }

    @Test
    public void videoPrecachesPlaysAndAnswers() throws Exception {
        showInContainer();
        loadPage("<head></head>");
        // The server answers every path, so the first precache succeeds. After stop the second one
        // fails.
        String base = serve(200, "video-bytes");
        mView.precacheVideo(base + "/ad.mp4");
        waitUntil("precached");
        mServer.stop(0);
        mView.precacheVideo(base + "/gone.mp4");
        waitUntil("precachedFailed");
        assertTrue(fired("precached") && fired("precachedFailed"));

        // Playing before any video is opened only reports videoNotLoaded.
        mView.play();
        idle();
        assertTrue(fired("videoNotLoaded"));
        mView.playVideo(base + "/ad.mp4");
        idle();
        assertTrue(fired("videoOpened"));
        // The player replaces the container as the content's only child.
        assertSame(mView.mVideoView, mContent.getChildAt(0));
        assertEquals(1, mContent.getChildCount());
        VideoView video = mView.mVideoView.getVideoView();
        ShadowVideoView player = shadowOf(video);
        // The player's path is a local file whose length equals the served bytes.
        assertEquals(new File(player.getVideoPath()).length(), "video-bytes".length());
        assertEquals(base + "/ad.mp4", mView.url());

        player.getOnPreparedListener().onPrepared(null);
        assertTrue(fired("started") && video.isPlaying());
        player.setDuration(5000);
        assertEquals(5000, mView.duration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(fired("timeUpdate"));
        mView.pause();
        idle();
        assertTrue(fired("paused") && !video.isPlaying());
        // 9000 ms lies past the 5000 ms duration set above, so the seek is refused. 2000 ms is
        // inside and is reported as the time.
        mView.setCurrentTime(9000);
        idle();
        assertTrue(fired("couldNotSetTime"));
        mView.setCurrentTime(2000);
        mView.stop();
        idle();
        assertTrue(mScripts.toString().contains("'timeUpdate','2000'") && video.isPlaying());
        // Pausing and restarting the player directly still reports unpaused to the page.
        mView.mVideoView.pause();
        mView.mVideoView.start();
        assertTrue(fired("unpaused"));
        mView.showVideoControls();
        idle();
        assertTrue(mView.mVideoView.getController().isShowing());
        mView.hideVideoControls();
        idle();
        assertFalse(mView.mVideoView.getController().isShowing());
        player.getOnCompletionListener().onCompletion(null);
        player.getOnErrorListener().onError(null, 1, 0);
        assertTrue(fired("ended") && fired("couldNotPlayVideo"));

        // Closing puts the RewardsView back inside its container and clears mVideoView, so a
        // second close finds no video.
        mView.closePlayer();
        idle();
        assertTrue(fired("videoClosed"));
        assertNull(mView.mVideoView);
        assertSame(mView, ((ViewGroup) mContent.getChildAt(0)).getChildAt(0));
        mScripts.clear();
        mView.closePlayer();
        idle();
        assertTrue(fired("videoNotLoaded"));
    }

    @Test
    public void modalBrowserOpensOnceAndClosesByButtonOrBackKey() {
        showInContainer();
        loadPage("<head></head>");
        mView.openUrlModal("http://shop.test/", true);
        // A second open while one modal is showing is refused, and the first URL stays loaded.
        mView.openUrlModal("http://shop.test/2", true);
        idle();
        assertTrue(fired("browserOpened") && fired("browserCouldNotBeOpened"));
        ModalBrowserView modal = (ModalBrowserView) mContent.getChildAt(0);
        assertEquals("http://shop.test/", shadowOf(modal.getWebView()).getLastLoadedUrl());
        LinearLayout bar = (LinearLayout) modal.getChildAt(0);
        // The bar's third child is the Close button.
        assertEquals("Close", ((Button) bar.getChildAt(2)).getText().toString());
        bar.getChildAt(2).performClick();
        idle();
        assertTrue(fired("browserClosed"));
        assertSame(mView, ((ViewGroup) mContent.getChildAt(0)).getChildAt(0));

        mScripts.clear();
        // Opened with false, the modal holds a single child, unlike the one with the bar above.
        mView.openUrlModal("http://shop.test/", false);
        idle();
        assertEquals(1, ((ViewGroup) mContent.getChildAt(0)).getChildCount());
        // Back closes an open modal and is consumed. With nothing open it returns false.
        assertTrue(mView.onKey(mActivity, KeyEvent.KEYCODE_BACK, null));
        assertTrue(fired("browserClosed"));
        assertFalse(mView.onKey(mActivity, KeyEvent.KEYCODE_BACK, null));
        mView.closeModalBrowser();
        idle();
        assertTrue(fired("browserWasNotOpened"));
    }

    @Test
    public void windowMethodsActOnTheActivity() throws Exception {
        showInContainer();
        loadPage("<head></head>");
        mView.openUrlExternal("http://shop.test/a");
        mView.openExternalURL("http://shop.test/b");
        mView.setOrientations(8);
        // The colour is set from another thread and is applied only after the main looper idles,
        // so it is still zero right after join.
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                mView.setBackgroundColor("#00ff00");
            }
        });
        bridge.start();
        bridge.join();
        assertEquals(0, shadowOf(mView).getBackgroundColor());
        // An unparsable colour leaves the earlier green in place.
        mView.setBackgroundColor("not a colour");
        mView.getSdkVersion();
        idle();
        // Two view intents were started, and the shadow hands back the one for /b first.
        assertEquals("http://shop.test/b", shadowOf(mActivity).getNextStartedActivity().getDataString());
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://shop.test/a", intent.getDataString());
        // Orientation value 8 gives the landscape orientation, as asserted here.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());
        assertEquals(Color.GREEN, shadowOf(mView).getBackgroundColor());
        assertTrue(mScripts.contains("javascript:if (window.rentavikSdkVersion != null) window.rentavikSdkVersion('"
                + Constants.SDK_VERSION + "')"));
        ComponentName browser = new ComponentName("browser.test", "browser.test.View");
        IntentFilter views = new IntentFilter(Intent.ACTION_VIEW);
        views.addCategory(Intent.CATEGORY_DEFAULT);
        views.addDataScheme("https");
        // canOpenUrl is true only when the package manager resolves a view activity, here
        // registered for https.
        shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(browser, views);
        assertTrue(mView.canOpenUrl("https://shop.example/item"));
        assertFalse(mView.canOpenUrl("nohandler://x"));

        mView.closeActivity();
        idle();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void containersShowCloseButtonThatThePageHidesAndForwardLifecycle() {
        RewardsOverlayContainer container = showInContainer();
        // In the first container the close button is child 1 of its layout.
        View button = ((ViewGroup) container.getLayout()).getChildAt(1);
        checkContainer(button, container);
        container.hideOverlayed();
        assertEquals(0, mContent.getChildCount());

        mView = new RewardsView(mActivity);
        RewardsOverlayContainer2 container2 = new RewardsOverlayContainer2(mContent, mView);
        container2.setCloseListener(recorder("close"));
        container2.showOverlayed();
        idle();
        checkContainer(container2.getContainerLayout().getChildAt(1), container2);
        container2.hideOverlayed();
        assertEquals(0, mContent.getChildCount());
        // The second container can be shown again after being hidden.
        container2.showOverlayed();
        idle();
        ViewGroup layout = container2.getContainerLayout();
        assertSame(mView, layout.getChildAt(0));
        // The button's right edge equals the layout width, so it sits at the right edge.
        assertEquals(layout.getWidth(), layout.getChildAt(1).getRight());
    }

    /**
     * Shared checks for both container types: the close click, page control of the button's
     * visibility, lifecycle forwarding to the view, and back-key handling.
     */
    private void checkContainer(View button, com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware container) {
        mHeard.clear();
        button.performClick();
        assertEquals("[close]", mHeard.toString());
        mView.hideNativeControls();
        idle();
        assertEquals(View.GONE, button.getVisibility());
        mView.showNativeControls();
        idle();
        assertEquals(View.VISIBLE, button.getVisibility());

        container.onPause(mActivity);
        container.onResume(mActivity);
        assertTrue(shadowOf(mView).wasOnPauseCalled() && shadowOf(mView).wasOnResumeCalled());
        // The container does not consume back when no modal or video is open.
        assertFalse(container.onKey(mActivity, KeyEvent.KEYCODE_BACK, null));
        container.onDestroy(mActivity);
        assertTrue(mView.wasDestroyed());
    }
}
