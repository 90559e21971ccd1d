/*
 * Robolectric tests for the HTML ad views: a web view that shows a loading bar, a container that
 * overlays a web view with a close button, and the two content loaders. Each test runs against a
 * fresh activity from setUp. Robolectric loads no pages, so tests fetch the client a view
 * registered from its shadow and call its page callbacks by hand, then inspect child views, shadow
 * records or overridden methods.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.rentavik.lib.util.UISafeWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HtmlViewsTest {

    private Activity mActivity;

    @Before
    public void setUp() {
        // setup drives the activity through create, start and resume so views can attach to a live
        // window.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadingBarShowsWhileTheFirstPageLoads() {
        final List<String> finished = new ArrayList<String>();
        LoadingAwareWebView view = new LoadingAwareWebView(mActivity);
        // The test's own client only records finished URLs; the view must still pass callbacks on
        // to it.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView v, String url) {
                finished.add(url);
            }
        });
        // This is not the test's client, since calling it adds the loading bar.
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Starting the first page adds the loading bar as the only child.
        client.onPageStarted(view, "http://ad.test/1", null);
        assertEquals(1, view.getChildCount());
        assertTrue(view.getChildAt(0) instanceof LoadingBarView);
        // Finishing removes the bar and forwards the URL to the test's client.
        client.onPageFinished(view, "http://ad.test/1");
        assertEquals(0, view.getChildCount());
        assertEquals("http://ad.test/1", finished.get(0));

        // A second page start shows no bar; only the first load gets one.
        client.onPageStarted(view, "http://ad.test/2", null);
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void overlayContainerShowsChildWithCloseButtonAndForwardsLifecycle() {
        FrameLayout parent = new FrameLayout(mActivity);
        mActivity.setContentView(parent);
        UISafeWebView child = new UISafeWebView(mActivity) {
            @Override
            public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        };
        final List<View> clicks = new ArrayList<View>();
        // The two-argument form attaches the overlay to parent when it is shown.
        OverlayContainer container = new OverlayContainer(parent, child);
        container.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(v);
            }
        });

        // Showing adds the container's layout as parent's first child, with the web view at index
        // 0 and the close button at index 1.
        container.showOverlayed();
        ViewGroup layout = (ViewGroup) parent.getChildAt(0);
        assertSame(container.getLayout(), layout);
        assertSame(child, layout.getChildAt(0));
        View closeButton = layout.getChildAt(1);
        // Native controls switch only the close button between GONE and VISIBLE.
        container.hideNativeControls();
        assertEquals(View.GONE, closeButton.getVisibility());
        container.showNativeControlls();
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        closeButton.performClick();
        assertEquals(1, clicks.size());
        // Hiding and showing again reuses the same web view and close button.
        container.hideOverlayed();
        container.showOverlayed();
        layout = (ViewGroup) parent.getChildAt(0);
        assertSame(child, layout.getChildAt(0));
        assertSame(closeButton, layout.getChildAt(1));
        // Running the main looper lets the pending layout pass set sizes; the button then sits
        // flush with the layout's right edge.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(layout.getWidth(), closeButton.getRight());

        // Keys go to the child's onKey, which this test's subclass makes consume only BACK.
        assertTrue(container.onKey(mActivity, KeyEvent.KEYCODE_BACK, null));
        assertFalse(container.onKey(mActivity, KeyEvent.KEYCODE_MENU, null));
        // Lifecycle calls reach the web view: pause and resume through WebView, destroy as seen by
        // wasDestroyed.
        container.onPause(mActivity);
        container.onResume(mActivity);
        container.onDestroy(mActivity);
        ShadowWebView shadow = shadowOf((WebView) child);
        assertTrue(shadow.wasOnPauseCalled() && shadow.wasOnResumeCalled() && child.wasDestroyed());

        // Hiding detaches the layout from parent and the web view from the layout, even after
        // destroy.
        container.hideOverlayed();
        assertEquals(0, parent.getChildCount());
        assertNull(child.getParent());
    }

    @Test
    public void containerWithoutCloseListenerHasNoButtonAndNeedsChild() {
        OverlayContainer container = new OverlayContainer(new UISafeWebView(mActivity));
        // Without a close listener only the web view is in the layout, so no close button is made,
        // and it can be shown without a parent.
        container.showOverlayed();
        assertEquals(1, ((ViewGroup) container.getLayout()).getChildCount());
        try {
            // A null child is refused at construction with IllegalArgumentException.
            new OverlayContainer(null);
            throw new AssertionError("a container needs a child");
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }

    @Test
    public void htmlContentLoaderLoadsAgainstBaseUrl() {
        WebView view = new WebView(mActivity);
        HtmlContentLoader loader = new HtmlContentLoader("<p>ad</p>", "http://ad.test/base/");
        // The HTML is loaded as data against the given base URL, encoded as utf-8.
        loader.loadContent(view);
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(view).getLastLoadDataWithBaseURL();
        assertEquals("http://ad.test/base/", load.baseUrl);
        assertEquals("<p>ad</p>", load.data);
        assertEquals("utf-8", load.encoding);
        // stopLoading after a load must not throw; nothing else is checked.
        loader.stopLoading();
    }

    @Test
    public void urlContentLoaderPostsItsData() {
        final List<Object[]> posts = new ArrayList<Object[]>();
        // Overriding postUrl records each call instead of loading, so the posted bytes can be
        // inspected.
        WebView view = new WebView(mActivity) {
            @Override
            public void postUrl(String url, byte[] postData) {
                posts.add(new Object[] {url, postData});
            }
        };
        // The non-ASCII ü checks that parameters are posted as UTF-8 bytes.
        new UrlContentLoader("http://ad.test/page", "a=1&b=ü").loadContent(view);
        new UrlContentLoader("http://ad.test/plain").loadContent(view);

        assertEquals("http://ad.test/page", posts.get(0)[0]);
        assertEquals("a=1&b=ü", new String((byte[]) posts.get(0)[1], java.nio.charset.StandardCharsets.UTF_8));
        assertEquals("http://ad.test/plain", posts.get(1)[0]);
        // Without parameters the loader still posts, with null data.
        assertNull(posts.get(1)[1]);
    }
}
