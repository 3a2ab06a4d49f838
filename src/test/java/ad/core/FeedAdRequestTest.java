/*
 * Checks that the request entry point delivers a FeedAd for a placement served by the stub ad
 * server, and that each check before the request fails with its own error code without reaching
 * the server. One NativeAdListener writes the loaded ad, the failure and whether the load callback
 * ran on the main looper into atomic references. The tests either poll those with TestSdk.waitFor
 * or read and clear them with getAndSet. setUp starts a stub server and points the SDK at it
 * before each test, and tearDown stops it.
 */
package ad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ad.click.FeedAd;
import controller.CustomController;
import adserver.AdServerStub;
import error.AdError;
import nativead.NativeAdBase;
import nativead.NativeAdListener;
import product.AdProduct;
import support.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class FeedAdRequestTest {

    private AdServerStub server;
    /**
     * Listener callbacks write these references and the test reads them, possibly while it is
     * polling.
     */
    private final AtomicReference<NativeAdBase> loaded = new AtomicReference<>();
    private final AtomicReference<AdError> failed = new AtomicReference<>();
    private final AtomicReference<Boolean> onMain = new AtomicReference<>();

    private final NativeAdListener listener = new NativeAdListener() {
        @Override
        public void nativeAdDidLoad(NativeAdBase nativeAd) {
            // The thread flag is set before loaded, so once waitFor sees a loaded ad the flag is
            // already in place.
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            loaded.set(nativeAd);
        }

        @Override
        public void nativeAdDidFail(NativeAdBase nativeAd, AdError error) {
            failed.set(error);
        }
    };

    @Before
    public void setUp() {
        server = AdServerStub.start(0);
        TestSdk.init(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestAdDeliversFeedAdOfThePlacement() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdRequester.getInstance().requestAd(activity, new AdProduct("feed-1", 320, 180), listener);
        // Waiting on either outcome lets a failure end the wait, so it shows up in the assertNull
        // below and not as a timeout.
        TestSdk.waitFor(() -> loaded.get() != null || failed.get() != null);

        assertNull(failed.get());
        assertTrue(loaded.get() instanceof FeedAd);
        assertTrue(onMain.get());
        assertEquals("adstub://open?pid=feed-1", loaded.get().getRawAds().get(0).getDeepLink());
        assertEquals(activity, loaded.get().getActivity());
        // The stub logs each ad call, so its line, awaited for up to 2000 ms, confirms the request
        // carried placement feed-1.
        assertTrue(server.await("ad placementId=feed-1", 2000));
    }

    /** Each check before the request fails with its own code and sends nothing. */
    @Test
    public void checksFailWithTheirCodes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdRequester.getInstance().requestAd(null, new AdProduct("feed-1", 320, 180), listener);
        // The code is read right after the call without waiting, so these checks answer
        // synchronously. getAndSet(null) clears the slot, so each later check starts with no
        // failure recorded.
        assertEquals(-1, failed.getAndSet(null).getCode());
        AdRequester.getInstance().requestAd(activity, null, listener);
        assertEquals(-1, failed.getAndSet(null).getCode());

        // With both identifier arguments null and the flag false, the request stops here with
        // 20045.
        SdkInitializer.customController = TestSdk.controller(null, null, false);
        AdRequester.getInstance().requestAd(activity, new AdProduct("feed-1", 320, 180), listener);
        assertEquals(20045, failed.getAndSet(null).getCode());
        // either identifier alone, or an optional imei, lets the request go on to the next check
        for (CustomController controller : new CustomController[] {TestSdk.controller(null, "imei", false),
                TestSdk.controller("oaid", null, false), TestSdk.controller(null, null, true)}) {
            SdkInitializer.customController = controller;
            // The empty placement id stops each of these requests at the next check with 20011,
            // which shows the identifier check passed for all three controllers.
            AdRequester.getInstance().requestAd(activity, new AdProduct("", 320, 180), listener);
            assertEquals(20011, failed.getAndSet(null).getCode());
        }

        // A zero width, a height of -1 and a 100 by 900 size all fail with -700. The last
        // controller from the loop is still set at this point.
        AdRequester.getInstance().requestAd(activity, new AdProduct("feed-1", 0, 180), listener);
        assertEquals(-700, failed.getAndSet(null).getCode());
        AdRequester.getInstance().requestAd(activity, new AdProduct("feed-1", 320, -1), listener);
        assertEquals(-700, failed.getAndSet(null).getCode());
        AdRequester.getInstance().requestAd(activity, new AdProduct("feed-1", 100, 900), listener);
        assertEquals(-700, failed.getAndSet(null).getCode());
        // Nothing loaded and no "[stub] ad " line in the server log, so none of the failing checks
        // sent a request.
        assertNull(loaded.get());
        assertTrue(server.lines().stream().noneMatch(line -> line.contains("[stub] ad ")));
    }
}
