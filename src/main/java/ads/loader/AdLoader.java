/*
 * Contract for sending requests: AdBase ads report back through AdLoadListener with the response
 * paired with the request that produced it, and native ads through the NativeAdListener passed in
 * with the product and slot id.
 */
package ads.loader;

import android.content.Context;

import constant.AdConstants;
import data.AdData;
import model.AdResponse;
import nativead.NativeAdListener;
import product.AdProduct;

/**
 * Sends ad requests: loadAd for AdBase ads, loadNativeAd for native ads.
 */
public interface AdLoader {

    void loadAd(Context context, AdData adData, AdLoadListener loadListener, AdConstants.AdType adType);

    void loadNativeAd(Context context, AdProduct product, NativeAdListener listener, String slotId, AdConstants.AdType adType);

    interface AdLoadListener {
        void onLoadResponse(AdResponse response, AdData request);

        void onLoadError(int code, String message);
    }
}
