/*
 * Tests NativeAdLoader against the stub ad server and, for failures, a local HttpServer that
 * answers every path with a chosen status and body. The SDK is pointed at that server by replacing
 * the ad URL in the stub's config JSON and caching the result under "Config". A shared
 * AdLoadListener stores the response, the AdData it came with, the thread flag and any error code
 * in atomic references that the tests poll. tearDown also stops the local server when one was
 * started.
 */
package ads.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ad.cache.CacheStore;
import ad.click.BannerAd;
import ad.click.FeedAd;
import adserver.AdServerStub;
import constant.AdConstants.AdType;
import data.AdData;
import error.AdError;
import model.AdResponse;
import nativead.NativeAdBase;
import nativead.NativeAdListener;
import product.AdProduct;
import support.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {

    private AdServerStub server;
    private HttpServer local;
    private Application app;
    private final AtomicReference<AdResponse> response = new AtomicReference<>();
    private final AtomicReference<AdData> request = new AtomicReference<>();
    private final AtomicReference<Boolean> onMain = new AtomicReference<>();
    private final AtomicReference<Integer> error = new AtomicReference<>();

    private final AdLoader.AdLoadListener listener = new AdLoader.AdLoadListener() {
        @Override
        public void onLoadResponse(AdResponse r, AdData data) {
            // The thread flag is set before response, so it is in place once the wait sees a
            // response.
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            request.set(data);
            response.set(r);
        }

        @Override
        public void onLoadError(int code, String message) {
            error.set(code);
        }
    };

    @Before
    public void setUp() {
        server = AdServerStub.start(0);
        app = TestSdk.init(server);
    }

    @After
    public void tearDown() {
        server.stop();
        if (local != null) {
            local.stop(0);
        }
    }

    private static AdData banner(String placementId) {
        return new AdData.AdRequestBuilder().setAppId(TestSdk.APP_ID).setPlacementId(placementId)
                .setSize(320, 50).setAdType(AdType.BANNER).setRequestId("req-" + placementId).build();
    }

    /** Loads a banner and returns the code given to onLoadError. */
    private int loadError(String placementId) {
        // Clears the previous code so the wait ends on this call's outcome. response stays null
        // across calls because every call here is expected to fail.
        error.set(null);
        NativeAdLoader.getInstance().loadAd(app, banner(placementId), listener, AdType.BANNER);
        TestSdk.waitFor(() -> error.get() != null || response.get() != null);
        assertNull(response.get());
        return error.get();
    }

    /** Points the SDK's ad URL at a local server answering every request with status and body. */
    private void serve(int status, String body) throws Exception {
        // Any earlier local server is stopped, so each serve call replaces the answer rather than
        // adding a second server.
        if (local != null) {
            local.stop(0);
        }
        // Port 0 lets the JDK pick a free port, which is read back through getAddress when the ad
        // URL is built.
        local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getRequestBody().readAllBytes();
            // The request body is drained before replying. A length of -1 tells the JDK server
            // that no response body follows, which is how the empty-body case is sent.
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                ex.getResponseBody().write(bytes);
            }
            ex.close();
        });
        local.start();
        adUrl("http://127.0.0.1:" + local.getAddress().getPort() + "/ad");
    }

    private void adUrl(String url) {
        // Swaps the stub's ad endpoint in its config JSON for the given URL; passing an empty URL
        // produces the 20007 case.
        CacheStore.getInstance().putString("Config", server.configJson().replace(server.baseUrl() + "/ad", url));
    }

    /** loadAd sends the banner request and hands the parsed answer and the same AdData to onLoadResponse on the main thread. */
    @Test
    public void loadAdDeliversParsedResponseOnMainThread() {
        AdData data = banner("p1");
        NativeAdLoader.getInstance().loadAd(app, data, listener, AdType.BANNER);
        TestSdk.waitFor(() -> response.get() != null || error.get() != null);

        assertNull(error.get());
        assertTrue(onMain.get());
        // The very same AdData instance comes back, not an equal copy.
        assertSame(data, request.get());
        assertEquals(0, response.get().getCode());
        assertEquals("adstub://open?pid=p1",
                response.get().getData().getAdList().get(0).getAdm().getItems().get(0).getDeepLink());
        // The log line shows the request carried placement p1, adType 1 for BANNER, and the
        // request id built from the placement.
        assertTrue(server.lines().stream().anyMatch(l -> l.matches("\\[stub] ad placementId=p1 adType=1 .* requestId=req-p1")));
    }

    /** loadNativeAd builds a FeedAd for FEED and a BannerAd for BANNER. */
    @Test
    public void loadNativeAdBuildsAdOfTheRequestedType() {
        assertTrue(loadNative(AdType.FEED, "feed-1") instanceof FeedAd);
        assertTrue(loadNative(AdType.BANNER, "banner-1") instanceof BannerAd);
    }

    private NativeAdBase loadNative(AdType type, String slotId) {
        AtomicReference<NativeAdBase> loaded = new AtomicReference<>();
        AtomicReference<AdError> failed = new AtomicReference<>();
        // The slot id goes both into the AdProduct and in as its own argument, and the stub echoes
        // it back in the deep link.
        NativeAdLoader.getInstance().loadNativeAd(app, new AdProduct(slotId, 320, 180), new NativeAdListener() {
            @Override
            public void nativeAdDidLoad(NativeAdBase ad) {
                loaded.set(ad);
            }

            @Override
            public void nativeAdDidFail(NativeAdBase ad, AdError e) {
                failed.set(e);
            }
        }, slotId, type);
        TestSdk.waitFor(() -> loaded.get() != null || failed.get() != null);
        assertNull(failed.get());
        assertEquals("adstub://open?pid=" + slotId, loaded.get().getRawAds().get(0).getDeepLink());
        return loaded.get();
    }

    /** loadAd maps server code, HTTP status, empty body, non-JSON body and an empty ad URL to their error codes. */
    @Test
    public void loadAdReportsEachFailureWithItsCode() throws Exception {
        // Placement nofill-1 makes the stub answer with server code 1001. After that, HTTP 503 is
        // reported as 503, an empty 200 body as 20063, an HTML body as 20065 and an empty ad URL
        // as 20007.
        assertEquals(1001, loadError("nofill-1"));
        serve(503, "busy");
        assertEquals(503, loadError("p1"));
        serve(200, "");
        assertEquals(20063, loadError("p1"));
        serve(200, "<html>not json</html>");
        assertEquals(20065, loadError("p1"));
        adUrl("");
        assertEquals(20007, loadError("p1"));
    }
}
