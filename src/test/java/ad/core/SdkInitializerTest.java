/*
 * Exercises SDK initialization, the start-up reports, Activity tracking and the parsing of the
 * cached JSON config. Each test starts a stub server, initializes the test SDK against it, and
 * clears the static caches in ConfigManager and AdConfigCache so no parsed config carries over
 * from an earlier test. Config bodies are written into CacheStore under the key "Config" and read
 * back through ConfigManager and AdConfigCache. The count helper tallies server log lines, which
 * show which reports were sent.
 */
package ad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ad.cache.CacheStore;
import ad.click.LogoLoader;
import ad.thread.ThreadUtils;
import adserver.AdServerStub;
import app.ad.config.AdConfigCache;
import app.config.ConfigManager;
import constant.AdConstants;
import controller.CustomController;
import support.TestSdk;
import tracking.TrackingSwitch;

@RunWith(RobolectricTestRunner.class)
public class SdkInitializerTest {

    /**
     * Slots 11 and 14 are type 1 and slot 13 is type 2. Source a1 has status 4 and a nested
     * placement a2, b1 has status 1, and c1 has no status.
     */
    private static final String SOURCES = "\"slots\":[{\"slotId\":11,\"slotName\":\"top\",\"adType\":1}],"
            + "\"sources\":[{\"slotId\":11,\"adType\":1,\"adId\":\"a1\",\"status\":4,"
            + "\"placements\":[{\"slotId\":12,\"adId\":\"a2\"}]},"
            + "{\"slotId\":13,\"adType\":2,\"adId\":\"b1\",\"status\":1},{\"slotId\":14,\"adType\":1,\"adId\":\"c1\"}]";

    private AdServerStub server;
    private Application app;

    @Before
    public void setUp() {
        server = AdServerStub.start(0);
        app = TestSdk.init(server);
        // Cleared after TestSdk.init, so each test parses only the config it writes itself.
        ConfigManager.cachedConfig = null;
        AdConfigCache.adInfoCache = null;
        AdConfigCache.adInfoMap = null;
        // An empty default map, so ad infos come only from the config a test caches.
        AdConfigCache.defaultAdInfoMap = new HashMap<>();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private long count(String fragment) {
        return server.lines().stream().filter(l -> l.contains(fragment)).count();
    }

    /**
     * Wraps the given members in braces to make one JSON object and stores it as the cached
     * config.
     */
    private void cacheConfig(String body) {
        CacheStore.getInstance().putString("Config", "{" + body + "}");
    }

    /** Init keeps app id and controller, stores the app id, and ignores null arguments. */
    @Test
    public void initKeepsAppIdAndControllerAndStoresAppId() {
        CustomController controller = TestSdk.controller("o", null, false);
        SdkInitializer.init(app, new InitConfig.Builder().setAppId("app-a").setDebug(true)
                .setCustomController(controller).build());
        assertEquals("app-a", SdkInitializer.getAppId());
        assertSame(controller, SdkInitializer.getCustomController());
        assertNotNull(LogoLoader.loadLogo());

        // After storage is flushed, clearing the in-memory app id still leaves getAppId returning
        // app-a, so init must have written the id to storage.
        TestSdk.flushStorage();
        SdkInitializer.appId = "";
        assertEquals("app-a", SdkInitializer.getAppId());

        InitConfig other = new InitConfig.Builder().setAppId("app-b")
                .setCustomController(TestSdk.controller("x", null, false)).build();
        // A null Application or a null InitConfig is ignored, so neither call replaces the app id
        // or controller set above.
        SdkInitializer.init(null, other);
        SdkInitializer.init(app, null);
        TestSdk.flushStorage();
        assertEquals("app-a", SdkInitializer.getAppId());
        assertSame(controller, SdkInitializer.getCustomController());
    }

    /** Start-up reports session and init cost, and the tracker follows started and stopped Activities. */
    @Test
    public void startUpReportsAndTracksActivities() throws Exception {
        // The latch keeps one ThreadUtils task blocked while init runs, and it is released right
        // after init. The reports below are still expected, with exactly one session log.
        CountDownLatch gate = new CountDownLatch(1);
        ThreadUtils.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        SdkInitializer.init(app, new InitConfig.Builder().setAppId(TestSdk.APP_ID).build());
        gate.countDown();
        TestSdk.flushStorage();
        // The stub's full config is cached only after init, and then the init cost report is
        // awaited for up to 5000 ms.
        CacheStore.getInstance().putString("Config", server.configJson());
        assertTrue(server.await("log reportInitCost", 5000));
        TestSdk.waitFor(() -> count("log session") == 1);

        // Both flags are first forced to the opposite of what is expected, so the asserts below
        // show the Activity tracker changing them.
        AdConstants.isForeground = false;
        TrackingSwitch.enabled = true;
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(AdConstants.isForeground);
        // Activities starting while the app is marked as not in the foreground produce a second
        // session log.
        TestSdk.waitFor(() -> count("log session") == 2);

        // Stopping one of two started Activities keeps the app in the foreground but turns
        // tracking off. Only stopping the last one clears isForeground.
        second.pause().stop();
        assertTrue(AdConstants.isForeground);
        assertFalse(TrackingSwitch.enabled);
        first.pause().stop();
        assertFalse(AdConstants.isForeground);
    }

    /** The cached config is used when it parses; otherwise the default is. */
    @Test
    public void configComesFromCacheElseDefault() {
        cacheConfig("\"server\":{\"adUrl\":\"http://cached/ad\"}");
        assertEquals("http://cached/ad", ConfigManager.getConfig().getServerConfig().getAdUrl());

        // An empty cached string falls back to the built-in default ad URL.
        CacheStore.getInstance().putString("Config", "");
        String fallback = "https://dsp-x.example/adx/sdk";
        assertEquals(fallback, ConfigManager.getConfig().getServerConfig().getAdUrl());

        // The valid config is read once before it is replaced by text that is not JSON. The last
        // assert therefore shows that an unparsable cache gives the default, not the config parsed
        // just before.
        cacheConfig("\"server\":{\"adUrl\":\"http://cached/ad\"}");
        ConfigManager.getConfig();
        CacheStore.getInstance().putString("Config", "not json");
        assertEquals(fallback, ConfigManager.getConfig().getServerConfig().getAdUrl());
    }

    /** Slot ids by type, ad infos of sources and placements, and status 2 only for stopped sources. */
    @Test
    public void slotIdsAdInfosAndStatusFollowSources() {
        cacheConfig(SOURCES);
        // Slot ids come back as strings in source order, 11 before 14 for type 1. A type with no
        // sources, here 5, gives an empty list.
        assertEquals(Arrays.asList("11", "14"), ConfigManager.getSlotIdsByType(1));
        assertEquals(Collections.singletonList("13"), ConfigManager.getSlotIdsByType(2));
        assertTrue(ConfigManager.getSlotIdsByType(5).isEmpty());

        // Placements nested in a source count as ad infos too, so a2 appears beside the three
        // top-level ids.
        assertEquals(new HashSet<>(Arrays.asList("a1", "a2", "b1", "c1")), AdConfigCache.loadAdInfos().keySet());
        // a1 with status 4 reads 2, and a2, which has no status of its own, reads 2 like its
        // source. b1 with status 1, c1 without a status and an unknown id all read 1.
        assertEquals(2, AdConfigCache.getAdStatus("a1"));
        assertEquals(2, AdConfigCache.getAdStatus("a2"));
        assertEquals(1, AdConfigCache.getAdStatus("b1"));
        assertEquals(1, AdConfigCache.getAdStatus("c1"));
        assertEquals(1, AdConfigCache.getAdStatus("unknown"));
    }

    /** The cache duration is in ms with a floor of 1800 s. */
    @Test
    public void cacheDurationHasFloor() {
        // 600 s is below the floor and becomes 1800 s, which is 1_800_000 ms. 3600 s is kept and
        // multiplied by 1000.
        cacheConfig("\"cacheSeconds\":600");
        assertEquals(1_800_000L, AdConfigCache.getCacheDuration());
        cacheConfig("\"cacheSeconds\":3600");
        assertEquals(3_600_000L, AdConfigCache.getCacheDuration());
    }
}
