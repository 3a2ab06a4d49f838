/*
 * Robolectric tests of binding loaded native ads through AdClickHandler and SplashController, with
 * SplashAd and InterstitialAd wrappers, against a local AdServerStub. Each test loads an ad
 * through AdRequester, binds it to views in a FrameLayout and attaches that layout to the
 * activity's content view. The test then drives touches and the main looper's fake clock by hand.
 * Assertions read callbacks recorded by Events, the next started Intent, and strings awaited from
 * the stub server.
 */
package ad.click;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ad.core.AdRequester;
import adserver.AdServerStub;
import app.ad.util.AdWebActivity;
import error.AdError;
import model.AdContext;
import nativead.NativeAdBase;
import nativead.NativeAdInteractionListener;
import nativead.NativeAdListener;
import nativead.NativeAdShowListener;
import product.AdProduct;
import support.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class AdClickHandlerTest {

    /**
     * A new stub is started for each test and stopped in tearDown.
     */
    private AdServerStub server;
    private ActivityController<Activity> controller;
    private Activity activity;

    /** Records every callback of a bound ad. */
    private static class Events implements NativeAdInteractionListener, NativeAdShowListener {
        int exposed;
        final List<View> clicked = new ArrayList<>();
        final List<View> dismissed = new ArrayList<>();
        final List<Integer> ticks = new ArrayList<>();

        @Override
        public void onAdExposed(NativeAdBase nativeAd) {
            exposed++;
        }

        @Override
        public void onAdClicked(NativeAdBase nativeAd, View view) {
            clicked.add(view);
        }

        @Override
        public void onAdDismissed(NativeAdBase nativeAd, View view) {
            dismissed.add(view);
        }

        @Override
        public void onCountdownTick(NativeAdBase nativeAd, int countdown) {
            ticks.add(countdown);
        }
    }

    @Before
    public void setUp() {
        // TestSdk.init is handed the running server, so the server must be started first.
        server = AdServerStub.start(0);
        TestSdk.init(server);
        // setup() takes the activity through create, start and resume, so it is on screen and can
        // later be paused by the splash tests.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Blocks in TestSdk.waitFor until either callback fires, then fails on an error, so callers
     * get a loaded ad or the test stops.
     */
    private NativeAdBase load(AdProduct product) {
        AtomicReference<NativeAdBase> loaded = new AtomicReference<>();
        AtomicReference<AdError> failed = new AtomicReference<>();
        AdRequester.getInstance().requestAd(activity, product, new NativeAdListener() {
            @Override
            public void nativeAdDidLoad(NativeAdBase nativeAd) {
                loaded.set(nativeAd);
            }

            @Override
            public void nativeAdDidFail(NativeAdBase nativeAd, AdError error) {
                failed.set(error);
            }
        });
        TestSdk.waitFor(() -> loaded.get() != null || failed.get() != null);
        assertNull(failed.get());
        return loaded.get();
    }

    private FrameLayout root(View... children) {
        FrameLayout root = new FrameLayout(activity);
        for (View child : children) {
            // Gives each child a fixed 200 by 50 size so it has area once laid out.
            // AdRenderer.visiblePercent counts a zero-size view as not shown.
            root.addView(child, new FrameLayout.LayoutParams(200, 50));
        }
        return root;
    }

    private void attach(ViewGroup root) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(root);
        // Idling the main looper runs layout and the pending main-thread posts before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view, float x, float y, float upX, float upY) {
        // Down and up get separate coordinates so the click URL's down and up values can be
        // checked apart. The up event's time of 10 places it after the down event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, upX, upY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextIntent() {
        // Consumes the recorded intent and returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Events bind(NativeAdBase ad, ViewGroup root, List<View> feedViews, List<View> clickViews) {
        Events events = new Events();
        // The handler is kept only for the bindings it makes on the views; the test holds no
        // reference to it.
        new AdClickHandler(new AdContext(activity), root, feedViews, clickViews, events, ad);
        return events;
    }

    private static SplashAd splash(NativeAdBase loaded) {
        // Rewraps the loaded response, slot and slot id, so one loaded ad can be bound several
        // times as separate splash ads.
        return new SplashAd(loaded.adResponse, loaded.getSlot(), loaded.getSlotId());
    }

    private static void idleFor(int seconds) {
        // Advances the looper's fake clock and runs every post due in that span. The countdown
        // ticks only advance through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A bound feed ad reports its exposure once attached; a feed-view click opens the deep link and hits the filled click URL. */
    @Test
    public void boundFeedAdReportsExposureAndClick() {
        AdProduct product = new AdProduct("feed-1", 320, 180);
        // The interactive flag lets the feed click open the deep link asserted below.
        product.setInteractive(true);
        NativeAdBase ad = load(product);
        View feed = new View(activity);
        View close = new View(activity);
        FrameLayout root = root(feed, close);
        Events events = bind(ad, root, singletonList(feed), singletonList(close));

        attach(root);
        TestSdk.waitFor(() -> events.exposed == 1);
        assertTrue(server.await("log reportShow", 3000));
        assertTrue(server.await("track show pid=feed-1", 3000));

        // Down at (12,34) and up at (56,78) must appear as dx=12&dy=34&ux=56&uy=78 in the click
        // tracking hit.
        tap(feed, 12, 34, 56, 78);
        assertEquals(singletonList(feed), events.clicked);
        Intent intent = nextIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("adstub://open?pid=feed-1", intent.getDataString());
        assertTrue(server.await("track click pid=feed-1&dx=12&dy=34&ux=56&uy=78", 3000));
        assertTrue(server.await("log reportAction", 3000));
        // A feed-view click does not dismiss the ad.
        assertTrue(events.dismissed.isEmpty());
    }

    /** A splash ad ticks 5..0 once a second, holds the count while its Activity is paused, then dismisses once. */
    @Test
    public void splashCountdownTicksPausesAndDismisses() {
        View skip = new View(activity);
        FrameLayout root = root(skip);
        Events events = bind(splash(load(new AdProduct("splash-1", 320, 480))), root,
                singletonList(skip), singletonList(skip));

        attach(root);
        // Attaching shows 5, and one second later 4 follows.
        idleFor(1);
        assertEquals(asList(5, 4), events.ticks);
        controller.pause();
        // Three paused seconds add no tick, so the countdown follows the activity's lifecycle
        // rather than the clock alone.
        idleFor(3);
        assertEquals(asList(5, 4), events.ticks);
        controller.resume();
        idleFor(2);
        // Resuming plus two seconds brings 3, 2 and 1, with no dismissal yet.
        assertEquals(asList(5, 4, 3, 2, 1), events.ticks);
        assertTrue(events.dismissed.isEmpty());

        idleFor(5);
        // A pause and resume after the count has run out must not restart it: the ticks end at a
        // single 0 with one dismissal.
        controller.pause().resume();
        idleFor(5);
        assertEquals(asList(5, 4, 3, 2, 1, 0), events.ticks);
        assertEquals(1, events.dismissed.size());
    }

    /** A feed-view click with a flag other than "1" opens nothing but is still reported. */
    @Test
    public void flagOtherThanOneOpensNothingButReports() {
        NativeAdBase ad = load(new AdProduct("weak-1", 320, 180));
        // Sets the first raw item's enableWeakness to "0". Unlike the first test, this one
        // attaches the root before binding.
        ad.getRawAds().get(0).enableWeakness = "0";
        View feed = new View(activity);
        FrameLayout root = root(feed);
        attach(root);
        Events events = bind(ad, root, singletonList(feed), emptyList());

        tap(feed, 1, 2, 3, 4);
        assertEquals(1, events.clicked.size());
        // No activity was started, yet the click callback and the tracking hit with (1,2) and
        // (3,4) still occur.
        assertNull(nextIntent());
        assertTrue(server.await("track click pid=weak-1&dx=1&dy=2&ux=3&uy=4", 3000));
    }

    /** A click-view click dismisses once with a close report, a later detach adds nothing; a detach alone dismisses once. */
    @Test
    public void clickViewAndDetachDismissOnce() {
        NativeAdBase ad = load(new AdProduct("close-1", 320, 180));
        View close = new View(activity);
        FrameLayout clickedRoot = root(close);
        // The same loaded ad is bound twice to different roots, and each binding keeps its own
        // dismissal state.
        Events clicked = bind(ad, clickedRoot, emptyList(), singletonList(close));
        FrameLayout detachedRoot = root(new View(activity));
        Events detached = bind(ad, detachedRoot, emptyList(), emptyList());
        attach(clickedRoot);
        attach(detachedRoot);

        close.performClick();
        // A second click must not dismiss again.
        close.performClick();
        assertEquals(singletonList(close), clicked.dismissed);
        // The close report carries its action as the quoted enum name, from the enum-to-name step
        // in AdErrorReporter.send.
        assertTrue(server.await("\"CLOSE\"", 3000));

        ((ViewGroup) activity.findViewById(android.R.id.content)).removeAllViews();
        // Removing all views detaches both roots. The binding that was already dismissed adds
        // nothing, and the other dismisses with its root as the view.
        assertEquals(1, clicked.dismissed.size());
        assertEquals(singletonList(detachedRoot), detached.dismissed);
    }

    /** A splash countdown ends on a skip click or a detach, each dismissing once, and on its Activity's destroy. */
    @Test
    public void splashCountdownEndsOnClickDetachOrDestroy() {
        NativeAdBase ad = load(new AdProduct("end-1", 320, 480));
        View skip = new View(activity);
        FrameLayout clickedRoot = root(skip);
        Events clicked = bind(splash(ad), clickedRoot, emptyList(), singletonList(skip));
        View other = new View(activity);
        FrameLayout detachedRoot = root(other);
        Events detached = bind(splash(ad), detachedRoot, emptyList(), singletonList(other));
        attach(clickedRoot);
        attach(detachedRoot);

        skip.performClick();
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(detachedRoot);
        idleFor(3);
        // Each countdown showed only 5 at attach; the skip click and the detach each stopped
        // theirs within the three seconds.
        assertEquals(singletonList(5), clicked.ticks);
        assertEquals(singletonList(5), detached.ticks);
        assertEquals(singletonList(skip), clicked.dismissed);
        assertEquals(singletonList(detachedRoot), detached.dismissed);

        // A second activity is set up before the third splash is built. NativeAdBase records
        // SdkBootstrap.getTopActivity() at construction, and destroying this activity must stop
        // that countdown at 5 even though its views stay in the first activity.
        ActivityController<Activity> adActivity = Robolectric.buildActivity(Activity.class).setup();
        View third = new View(activity);
        FrameLayout shownRoot = root(third);
        Events destroyed = bind(splash(ad), shownRoot, emptyList(), singletonList(third));
        attach(shownRoot);
        adActivity.destroy();
        idleFor(3);
        assertEquals(singletonList(5), destroyed.ticks);
    }

    /** At the countdown's end the callback gets the bound view, though the primary listener is no View. */
    @Test
    public void splashCountdownEndHandsTheBoundViewToTheCallback() {
        SplashController splash = new SplashController(splash(load(new AdProduct("bound-1", 320, 480))));
        Events primary = new Events();
        List<View> available = new ArrayList<>();
        splash.setPrimaryListener(primary);
        // The callback collects every view it is handed.
        splash.setClickCallback(available::add);
        // A countdown of 1 gives the ticks 1 and then 0 within the two idle seconds.
        splash.setCountdown(1);
        FrameLayout root = root();
        // bindView runs before attach; the countdown begins once the root is attached.
        splash.bindView(root);
        attach(root);
        idleFor(2);
        assertEquals(asList(1, 0), primary.ticks);
        // The callback receives root, the bound view, even though the primary listener is not a
        // View.
        assertEquals(singletonList(root), available);
        assertEquals(SplashController.State.OVER, splash.state);
    }

    /** An interstitial-type ad opens its filled click URL in the WebView screen, then dismisses. */
    @Test
    public void interstitialOpensWebViewAndDismissesAfterClick() {
        NativeAdBase loaded = load(new AdProduct("inter-1", 320, 480));
        // Appends down-x and up-y macros, so a tap down at (7,8) and up at (9,10) must give dx=7
        // and uy=10 in the opened URL.
        loaded.getRawAds().get(0).clickUrl += "&dx=__DOWN_X__&uy=__UP_Y__";
        View feed = new View(activity);
        FrameLayout root = root(feed);
        attach(root);
        Events events = bind(new InterstitialAd(loaded.adResponse, loaded.getSlot(), loaded.getSlotId()),
                root, singletonList(feed), emptyList());

        tap(feed, 7, 8, 9, 10);
        Intent intent = nextIntent();
        // An interstitial opens AdWebActivity with the filled URL as the "url" extra instead of an
        // ACTION_VIEW intent.
        assertEquals(AdWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/landing?pid=inter-1&dx=7&uy=10", intent.getStringExtra("url"));
        assertEquals(1, events.clicked.size());
        // A single click both reports the click and dismisses the interstitial.
        assertEquals(1, events.dismissed.size());
    }
}
