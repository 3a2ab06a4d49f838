/*
 * Receives the outcome of an ad request: the loaded ad or an error.
 */
package nativead;

import error.AdError;

public interface NativeAdListener {
    void nativeAdDidLoad(NativeAdBase nativeAd);

    void nativeAdDidFail(NativeAdBase nativeAd, AdError error);
}
