/*
 * Covers the banner ad end to end against the stub server: load, render, exposure once attached,
 * moving between containers, deep-link and landing-page clicks, close, parameter checks, a failed
 * image download, destroy and refresh. Banners are built from placement params and report through
 * an AdListener whose callbacks append named events to a synchronized list. Most assertions
 * compare that whole list, so the order of events matters. requests counts the stub's ad log lines
 * for one placement, and idle advances the main looper's clock so timed work runs without real
 * waiting.
 */
package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.ad.sdk.work.JadPlacementParams;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.ad.mediation.mimonew.R;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ad.cache.CacheStore;
import adserver.AdServerStub;
import app.ad.banner.ExpressBannerAd;
import app.ad.util.AdWebActivity;
import listener.AdListener;
import support.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    private AdServerStub server;
    private Application app;
    private Activity activity;
    /**
     * Synchronized, because callbacks add events while the test polls the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final AtomicReference<View> rendered = new AtomicReference<>();

    private final AdListener listener = new AdListener() {
        @Override
        public void onAdLoadSuccess() {
            events.add("load");
        }

        @Override
        public void onAdLoadFailed(int code, String message) {
            events.add("loadFailed " + code);
        }

        @Override
        public void onAdRenderSuccess(View view) {
            rendered.set(view);
            events.add("render");
        }

        @Override
        public void onAdRenderFailed(int code, String message) {
            events.add("renderFailed " + code);
        }

        @Override
        public void onAdExposure() {
            events.add("exposure");
        }

        @Override
        public void onAdClicked() {
            events.add("click");
        }

        @Override
        public void onAdDismissed() {
            events.add("dismiss");
        }
    };

    @Before
    public void setUp() {
        server = AdServerStub.start(0);
        app = TestSdk.init(server);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Close-hide is false in every test. The refresh interval is in ms, and 0 lies outside the
     * range that triggers a refresh.
     */
    private static JadPlacementParams params(String pid, float w, float h, boolean deepLink, long refresh) {
        return new JadPlacementParams.Builder().setPlacementId(pid).setSize(w, h)
                .setSupportDeepLink(deepLink).setRefreshInterval(refresh).setCloseHide(false).build();
    }

    private long requests(String pid) {
        // The space after the id keeps, for example, b1 from also counting lines for b10.
        return server.lines().stream().filter(l -> l.contains("ad placementId=" + pid + " ")).count();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Loads, renders, shows, exposes, moves, clicks (deep link) and closes a banner through the listener. */
    @Test
    public void bannerLoadsRendersIsExposedClickedAndClosed() {
        BannerAd banner = new BannerAd(activity, params("b1", 320, 50, true, 0), listener);
        banner.loadAd();
        // Waits for a render or for any second event, so a failure after load also ends the wait.
        TestSdk.waitFor(() -> rendered.get() != null || events.size() > 1);
        assertEquals(Arrays.asList("load", "render"), events);
        View view = rendered.get();
        assertTrue(((ImageView) view.findViewById(R.id.jad_image)).getDrawable() instanceof BitmapDrawable);
        assertEquals("关闭", ((TextView) view.findViewById(R.id.jad_close)).getText().toString());
        assertTrue(server.await("img /img/b1.png", 2000));
        // Idling 1000 ms while the banner is not attached adds no exposure, so exposure needs the
        // view to be shown.
        idle(1000);
        assertEquals(Arrays.asList("load", "render"), events);

        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        // callShowAd puts the rendered view into the container. The exposure event, the show
        // tracking and the interaction log then follow.
        AdBase.callShowAd(banner, activity, container);
        TestSdk.waitFor(() -> events.contains("exposure"));
        assertEquals(view, container.getChildAt(0));
        assertTrue(server.await("track show pid=b1", 3000));
        assertTrue(server.await("log reportInteraction", 3000));
        FrameLayout moved = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(moved);
        // Showing in a second container moves the same view and leaves the first one empty. The
        // final event list shows no second exposure.
        AdBase.callShowAd(banner, activity, moved);
        assertEquals(0, container.getChildCount());
        assertEquals(view, moved.getChildAt(0));

        // With deep link support, the click starts ACTION_VIEW on the deep link from the
        // Application context and sends click tracking.
        view.performClick();
        TestSdk.waitFor(() -> events.contains("click"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("adstub://open?pid=b1", intent.getDataString());
        assertTrue(server.await("track click pid=b1", 3000));

        // The close view removes the banner from its container and reports dismiss. The whole run
        // sent one ad request.
        view.findViewById(R.id.jad_close).performClick();
        TestSdk.waitFor(() -> events.contains("dismiss"));
        assertEquals(0, moved.getChildCount());
        assertEquals(Arrays.asList("load", "render", "exposure", "click", "dismiss"), events);
        assertEquals(1, requests("b1"));
    }

    /** Without deep link support a click opens the landing page in AdWebActivity; the old wrapper runs the same job. */
    @Test
    public void clickWithoutDeepLinkOpensLandingPageThroughWrapper() {
        ExpressBannerAd banner = new ExpressBannerAd(activity, params("b2", 320, 50, false, 0), listener);
        banner.loadAd();
        TestSdk.waitFor(() -> rendered.get() != null || events.size() > 1);
        assertEquals(Arrays.asList("load", "render"), events);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(rendered.get());
        TestSdk.waitFor(() -> events.contains("exposure"));

        rendered.get().performClick();
        TestSdk.waitFor(() -> events.contains("click"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/landing?pid=b2", intent.getStringExtra("url"));
        assertTrue(server.await("track click pid=b2", 3000));
    }

    /** Null params, an empty placement id and bad sizes fail the load with their codes, sending no request. */
    @Test
    public void badParamsFailTheLoad() {
        // Null params fail with 20033 and an empty id with 20011. Sizes of 100 by 400 and 0 by 50
        // both fail with -700, and the events arrive in call order.
        new BannerAd(activity, null, listener).loadAd();
        new BannerAd(activity, params("", 320, 50, true, 0), listener).loadAd();
        new BannerAd(activity, params("size1", 100, 400, true, 0), listener).loadAd();
        new BannerAd(activity, params("size2", 0, 50, true, 0), listener).loadAd();
        TestSdk.waitFor(() -> events.size() >= 4);
        assertEquals(Arrays.asList("loadFailed 20033", "loadFailed 20011", "loadFailed -700", "loadFailed -700"), events);
        assertEquals(0, requests(""));
        assertEquals(0, requests("size1") + requests("size2"));
    }

    /** An ad image that does not download fails the render with 20027. */
    @Test
    public void imageThatFailsToLoadFailsTheRender() throws Exception {
        // The gateway answers /ad with a one-item ad whose image points at /img/gone.png, and
        // every other path with a 404 and no body, so the image download fails.
        HttpServer gw = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + gw.getAddress().getPort();
        gw.createContext("/", ex -> {
            byte[] body = ex.getRequestURI().getPath().equals("/ad")
                    ? ("{\"code\":0,\"message\":\"success\",\"trackId\":\"t\",\"adId\":\"a\",\"data\":{\"adList\":[{\"adm\":"
                    + "{\"items\":[{\"actionType\":\"1\",\"imageList\":[\"" + base + "/img/gone.png\"]}]}}]}}")
                    .getBytes(StandardCharsets.UTF_8) : new byte[0];
            ex.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        gw.start();
        try {
            CacheStore.getInstance().putString("Config", server.configJson().replace(server.baseUrl() + "/ad", base + "/ad"));
            new BannerAd(activity, params("img1", 320, 50, true, 0), listener).loadAd();
            TestSdk.waitFor(() -> events.size() >= 2);
            // The load still succeeds; only the render fails, with 20027, and no view is handed to
            // the listener.
            assertEquals(Arrays.asList("load", "renderFailed 20027"), events);
            assertNull(rendered.get());
        } finally {
            gw.stop(0);
        }
    }

    /** A banner destroyed before the answer gets no callback and sends no refresh request. */
    @Test
    public void destroyBeforeTheAnswerStopsCallbacksAndRefresh() {
        // Destroyed right after loadAd. The wait ends on a server log line containing 20041, then
        // 1000 ms of idling must bring no listener event and no second request despite the 60000
        // ms interval.
        BannerAd banner = new BannerAd(activity, params("d1", 320, 50, true, 60_000), listener);
        banner.loadAd();
        banner.destroy();
        TestSdk.waitFor(() -> server.lines().stream().anyMatch(l -> l.contains("20041")));
        idle(1000);
        assertTrue(events.isEmpty());
        assertEquals(1, requests("d1"));
    }

    /** A refresh interval from 30000 to 120000 ms sends a second request 500 ms later; others do not. */
    @Test
    public void refreshIntervalInRangeSendsOneMoreRequest() {
        // The bounds of the refresh range, 30000 and 120000 ms, each with a value just outside.
        long[] intervals = {29_999, 30_000, 120_000, 120_001};
        for (long interval : intervals) {
            new BannerAd(activity, params("r" + interval, 320, 50, true, interval), listener).loadAd();
        }
        // At 490 ms no refresh has fired, so each placement has exactly one request and there are
        // four in total.
        idle(490);
        for (long interval : intervals) {
            assertTrue(server.await("ad placementId=r" + interval + " ", 3000));
        }
        assertEquals(4, server.lines().stream().filter(l -> l.contains("ad placementId=r")).count());
        // Another 20 ms passes the 500 ms mark, so only r30000 and r120000 send a second request.
        // The six renders are the four first loads plus the two refreshes.
        idle(20);
        TestSdk.waitFor(() -> requests("r30000") == 2 && requests("r120000") == 2);
        TestSdk.waitFor(() -> events.stream().filter("render"::equals).count() == 6);
        assertEquals(1, requests("r29999"));
        assertEquals(1, requests("r120001"));
    }
}
