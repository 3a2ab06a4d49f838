/*
 * Wraps a NativeAdListener so that load and failure callbacks reach it on the main thread. A null
 * loaded ad is turned into a failure.
 */
package ad.click;

import error.AdError;
import error.AdErrors;
import app.ad.util.HandlerUtil;
import nativead.NativeAdBase;
import nativead.NativeAdListener;

public class NativeAdListenerProxy implements NativeAdListener {
    public NativeAdListener delegate;
    public NativeAdBase loadedAd;

    public NativeAdListenerProxy(NativeAdListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void nativeAdDidLoad(final NativeAdBase nativeAd) {
        // A null ad is reported as a failure with code 20008 and a null ad, so the delegate never
        // gets a null load.
        if (nativeAd == null) {
            nativeAdDidFail(null, AdErrors.create(20008, "Jad ad is empty"));
            return;
        }
        loadedAd = nativeAd;
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The delegate is read when the posted task runs, so setting it to null beforehand
                // drops the callback.
                if (delegate != null) {
                    delegate.nativeAdDidLoad(loadedAd);
                }
            }
        });
    }

    @Override
    public void nativeAdDidFail(final NativeAdBase nativeAd, final AdError error) {
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.nativeAdDidFail(nativeAd, error);
                }
            }
        });
    }
}
