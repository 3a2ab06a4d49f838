package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import ad.cache.CacheStore;
import ad.core.InitConfig;
import ad.core.SdkInitializer;
import ad.thread.ThreadUtils;
import adserver.AdServerStub;
import controller.CustomController;

/**
 * Shared steps of the tests: init the SDK as an app does, point it at the stand-in ad server
 * through the cached "Config", and wait for work of other threads while the main looper runs.
 */
public final class TestSdk {

    public static final String APP_ID = "app-test";

    private TestSdk() {
    }

    public static CustomController controller(final String oaid, final String imei, final boolean imeiOptional) {
        return new CustomController() {
            @Override
            public String getOaid() {
                return oaid;
            }

            @Override
            public String getImei() {
                return imei;
            }

            @Override
            public boolean isImeiOptional() {
                return imeiOptional;
            }
        };
    }

    /**
     * Inits the SDK with an oaid, waits for init's cache clear, then caches the stand-in's config.
     */
    public static Application init(AdServerStub server) {
        Application app = RuntimeEnvironment.getApplication();
        SdkInitializer.init(app, new InitConfig.Builder().setAppId(APP_ID).setDebug(true)
                .setCustomController(controller("oaid-test", null, false)).build());
        flushStorage();
        CacheStore.getInstance().putString("Config", server.configJson());
        return app;
    }

    /**
     * Waits until the tasks already given to ThreadUtils have run.
     */
    public static void flushStorage() {
        CountDownLatch latch = new CountDownLatch(1);
        ThreadUtils.execute(latch::countDown);
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, moving its clock 10 ms a round, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
