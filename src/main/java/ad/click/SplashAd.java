/*
 * Native ad whose only addition is reporting the SPLASH ad type; construction goes unchanged to
 * NativeAdBase.
 */
package ad.click;

import constant.AdConstants;
import nativead.NativeAdBase;
import product.AdProduct;
import model.AdResponse;

public class SplashAd extends NativeAdBase {

    public SplashAd(AdResponse adResponse, AdProduct adSlot, String slotId) {
        super(adResponse, adSlot, slotId);
    }

    @Override
    public int getAdType() {
        return AdConstants.AdType.SPLASH.getValue();
    }
}
