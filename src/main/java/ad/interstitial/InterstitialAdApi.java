package ad.interstitial;

import ads.loader.AdSlotData;
import ads.loader.AdViewCallbacks;

/**
 * Interstitial contract: the ad view callbacks plus data binding and an ad type code.
 */
public interface InterstitialAdApi extends AdViewCallbacks {
    void bindAdData(AdSlotData adSlotData);

    int getAdType();
}
