/*
 * Adds ad-data binding and an ad-type query to AdViewCallbacks.
 */
package ad.interstitial;

import data.AdData;
import ads.loader.AdViewCallbacks;

public interface InterstitialAdApi extends AdViewCallbacks {
    void bindAdData(AdData adSlotData);

    int getAdType();
}
