/*
 * Starts the SDK with a fixed app id, debug on and a controller that returns a fixed OAID. It then
 * writes the config string into the SDK cache on the SDK's single storage thread, and only after
 * that posts loadAds back to the UI thread. loadAds creates a banner that is shown in
 * bannerContainer once it renders, and requests a feed ad through AdRequester. Every callback goes
 * through print, which appends to events. ExampleRun polls events for exact texts, so the printed
 * strings must not change.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.jd.ad.sdk.work.JadPlacementParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ad.cache.CacheStore;
import ad.core.AdRequester;
import ad.core.InitConfig;
import ad.core.SdkInitializer;
import ad.thread.ThreadUtils;
import app.ad.AdBase;
import app.ad.BannerAd;
import controller.CustomController;
import error.AdError;
import listener.AdListener;
import nativead.NativeAdBase;
import nativead.NativeAdListener;
import product.AdProduct;

/**
 * The host app's part and no more: init the SDK, point it at the ad server through the cached
 * "Config" (given as the "config" extra), show a banner in this Activity's layout and request a
 * feed ad. Each callback is printed and kept in events.
 */
public class ExampleActivity extends Activity {

    public static final String EXTRA_CONFIG = "config";

    /**
     * Copy-on-write, so ExampleRun can call contains on the test thread while callbacks add to the
     * list, with no locking.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public FrameLayout bannerContainer;
    /**
     * Kept in a field because the render callback passes it to callShowAd; it is assigned before
     * loadAd is called.
     */
    public BannerAd banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerContainer = new FrameLayout(this);
        setContentView(bannerContainer);
        // Must come before the cache write, since CacheStore drops writes while no Application is
        // held.
        SdkInitializer.init(getApplication(), new InitConfig.Builder()
                .setAppId("example-app")
                .setDebug(true)
                .setCustomController(new CustomController() {
                    @Override
                    public String getOaid() {
                        return "example-oaid";
                    }
                })
                .build());
        // Read on the UI thread and captured for the background task; null when the extra is
        // absent.
        final String config = getIntent().getStringExtra(EXTRA_CONFIG);
        // init clears the SDK's cache on its storage thread, so the config is cached after that
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                CacheStore.getInstance().putString("Config", config);
                // loadAds builds views and ads, so it goes back to the UI thread; apply has
                // already put the config in memory by then, so later reads see it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadAds();
                    }
                });
            }
        });
    }

    public void loadAds() {
        JadPlacementParams params = new JadPlacementParams.Builder()
                .setPlacementId("example-banner")
                .setSize(320, 50)
                .build();
        banner = new BannerAd(this, params, new AdListener() {
            @Override
            public void onAdLoadSuccess() {
                print("banner loaded");
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                print("banner load failed: " + code + " " + message);
            }

            @Override
            public void onAdRenderSuccess(View view) {
                print("banner rendered");
                // The banner is attached only after render success, into the layout made in
                // onCreate.
                AdBase.callShowAd(banner, ExampleActivity.this, bannerContainer);
            }

            @Override
            public void onAdRenderFailed(int code, String message) {
                print("banner render failed: " + code + " " + message);
            }

            @Override
            public void onAdExposure() {
                print("banner exposed");
            }

            @Override
            public void onAdClicked() {
                print("banner clicked");
            }

            @Override
            public void onAdDismissed() {
                print("banner dismissed");
            }
        });
        banner.loadAd();

        // A request separate from the banner; its placement id reappears in the success text that
        // ExampleRun waits for, so both must change together.
        AdRequester.getInstance().requestAd(this, new AdProduct("example-feed", 320, 180), new NativeAdListener() {
            @Override
            public void nativeAdDidLoad(NativeAdBase nativeAd) {
                print("feed ad loaded: placement " + nativeAd.getSlot().getPlacementId());
            }

            @Override
            public void nativeAdDidFail(NativeAdBase nativeAd, AdError error) {
                print("feed ad failed: " + error);
            }
        });
    }

    public void print(String event) {
        events.add(event);
        System.out.println("[example] " + event);
    }
}
