/*
 * Robolectric tests for the script fullscreen flow: a tracked click on a script ad launches
 * RentavikFullscreenActivity, which looks up the parameters registered for the ad URL and shows an
 * MraidView interstitial until it is closed, times out or a link is followed. The click helper
 * runs the whole click path and returns the intent it started, or null when none was started.
 * mHeard records adaptor and launcher callbacks in order, and tearDown clears the static showing
 * flag so one test's open interstitial cannot block the next test's launch.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.AbstractAdaptor.AdaptorListenerWrapper;
import com.rentavik.lib.component.ComponentState;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenParams.ScriptsParams;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenConfiguration;
import com.rentavik.lib.component.networkcomponent.rentavik.html.mraid.MraidView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScriptFullscreenTest {

    private static final String AD_URL = "http://ad.test/script";

    final List<String> mHeard = new ArrayList<String>();

    @After
    public void tearDown() {
        // Static state outlives each test; if it stayed true, click would start nothing.
        ScriptFullscreen.sIsShowing = false;
    }

    private Intent click() {
        // Handling the click registers fullscreen parameters under the ad URL and starts the
        // activity from the application context.
        RentavikScriptTrackClickResponseHandler handler = new RentavikScriptTrackClickResponseHandler(
                RuntimeEnvironment.getApplication(), new ComponentState(null, null), new UrlProvider() {
                    @Override
                    public String getUrl() {
                        return AD_URL;
                    }
                });
        handler.setNetworkName("script");
        // The wrapped listener records click, expand and collapse with the network name, e.g.
        // "click script".
        handler.setAdaptorListener(new AdaptorListenerWrapper(new IRentavikAdaptorListener() {
            @Override
            public void onClick(String networkName) {
                mHeard.add("click " + networkName);
            }

            @Override
            public void onExpand(String networkName) {
                mHeard.add("expand " + networkName);
            }

            @Override
            public void onCollapse(String networkName) {
                mHeard.add("collapse " + networkName);
            }
        }));
        handler.handleClickResponse("http://tracker.test/redirect");
        // Returns the intent the application last started, or null if the handler started none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static MraidView viewOf(Activity activity) {
        // The activity's content holds a container whose first child is the MraidView.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return (MraidView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void clickLaunchesFullscreenWithRegisteredParameters() {
        Intent intent = click();
        // The intent names the fullscreen activity, the script implementation id and the ad URL,
        // which is the key of the registered parameters.
        assertEquals(RentavikFullscreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ScriptFullscreen.IMPLEMENTATION_ID, intent.getStringExtra("imlementationIdKey"));
        assertEquals(AD_URL, intent.getStringExtra("url"));
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ScriptsParams params = RentavikFullscreenConfiguration.getFullscreenParams(AD_URL)
                .getScriptsParams();
        assertTrue(params.getContentLoader() instanceof UrlContentLoader);
        // The showtime is in milliseconds, 5,000,000, as the timeout test below confirms.
        assertEquals(5000000, params.getInterstitialShowtime());
        assertTrue(params.getWebViewClient() instanceof RedirectClickListener);
        // One RedirectClickListener serves as both the web view client and the rich-media
        // listener.
        assertTrue(params.getRichMediaListener() == params.getWebViewClient());
    }

    @Test
    public void activityShowsInterstitialUntilClosedAndRefusesSecondLaunch() {
        ActivityController<RentavikFullscreenActivity> controller = Robolectric.buildActivity(
                RentavikFullscreenActivity.class, click()).setup();
        Activity activity = controller.get();
        MraidView view = viewOf(activity);
        // The view is shown as an interstitial and the static flag marks a fullscreen as showing.
        assertTrue(view.isIsInterstitial() && ScriptFullscreen.sIsShowing);
        ViewGroup container = (ViewGroup) view.getParent();
        // Idling lets posted UI work run before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.getCloseButtonControl().isShown());
        // Index 1 of the container is the close button beside the view.
        assertTrue(container.getChildAt(1).isShown());

        // While one interstitial shows, another click starts no activity.
        assertNull(click());

        // Pause and resume reach the MraidView through the activity.
        controller.pause().resume();
        assertTrue(shadowOf(view).wasOnPauseCalled() && shadowOf(view).wasOnResumeCalled());
        // Clicking close finishes the activity; destroy then destroys the view and clears the
        // flag, so a new click launches again.
        container.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertTrue(view.wasDestroyed());
        assertFalse(ScriptFullscreen.sIsShowing);
        assertTrue(click() != null);
    }

    @Test
    public void showtimeEndFinishesActivity() {
        Activity activity = Robolectric.buildActivity(RentavikFullscreenActivity.class, click()).setup().get();
        // 4,999,000 ms is 1 s short of the 5,000,000 ms showtime; the next 1,000 ms reaches it
        // exactly and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999000));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownImplementationOrMissingParametersFinishAtOnce() {
        Intent intent = click();
        // An implementation id other than the script one makes the activity finish during setup.
        intent.putExtra("imlementationIdKey", "video");
        assertTrue(Robolectric.buildActivity(RentavikFullscreenActivity.class, intent).setup().get().isFinishing());
        intent = click();
        // A URL with no registered parameters finishes too, and neither case sets the showing
        // flag.
        intent.putExtra("url", "http://ad.test/unknown");
        assertTrue(Robolectric.buildActivity(RentavikFullscreenActivity.class, intent).setup().get().isFinishing());
        assertFalse(ScriptFullscreen.sIsShowing);
    }

    @Test
    public void pageLinkIsClickThatOpensOutsideAndFinishes() {
        Activity activity = Robolectric.buildActivity(RentavikFullscreenActivity.class, click()).setup().get();
        MraidView view = viewOf(activity);
        // The view's client is called directly, since Robolectric loads no pages.
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Loading the ad URL itself is let through: no click is reported and the activity stays
        // open.
        assertFalse(client.shouldOverrideUrlLoading(view, AD_URL));
        assertTrue(mHeard.isEmpty() && !activity.isFinishing());
        // Any other URL is taken over: the click is reported with the network name, a view intent
        // opens the URL outside, and the activity finishes.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://shop.test/buy"));
        assertEquals("[click script]", mHeard.toString());
        assertEquals("http://shop.test/buy", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        // Rich-media expand and collapse also reach the adaptor listener with the network name.
        view.getRichMediaListener().onExpand();
        view.getRichMediaListener().onCollapse();
        assertEquals("[click script, expand script, collapse script]", mHeard.toString());
    }

    @Test
    public void launcherReportsActivityNotFoundAndOtherFailures() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Makes startActivity throw ActivityNotFoundException for intents that resolve to no
        // activity, as this test class does.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The intent names a class that is not an activity, so the launcher reports not found.
        new ActivtyLauncher(source(new Intent(activity, ScriptFullscreenTest.class)), activity).launchActivity();
        // A null intent ends in the general failure callback; setTag and setNetworkName chain.
        new ActivtyLauncher(source(null), activity).setTag("test").setNetworkName("none").launchActivity();
        // Exactly two callbacks means neither launch reported success.
        assertEquals(2, mHeard.size());
        assertTrue(mHeard.get(0).startsWith("notFound "));
        assertTrue(mHeard.get(1).startsWith("failed "));
    }

    private IActivityLauncherSource source(final Intent intent) {
        // Always allows launching and records each outcome in mHeard; beforeLaunch does nothing.
        return new IActivityLauncherSource() {
            @Override
            public void beforeLaunch() {
            }

            @Override
            public Intent getIntent() {
                return intent;
            }

            @Override
            public boolean isAllowedToLaunch() {
                return true;
            }

            @Override
            public void onActivityNotFound(String errorMessage) {
                mHeard.add("notFound " + errorMessage);
            }

            @Override
            public void onFailToLaunch(String errorMessage) {
                mHeard.add("failed " + errorMessage);
            }

            @Override
            public void onSuccesToLaunch() {
                mHeard.add("launched");
            }
        };
    }
}
