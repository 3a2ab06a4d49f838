package ad.click;

import constants.AdConstants;
import nativead.NativeAdBase;
import product.AdProduct;
import response.AdResponse;

/**
 * Splash variant of the native ad; it reports the SPLASH type value.
 */
public class SplashAd extends NativeAdBase {

    public SplashAd(AdResponse adResponse, AdProduct adSlot, String adEventUrl) {
        super(adResponse, adSlot, adEventUrl);
    }

    @Override
    public int getAdType() {
        return AdConstants.AdType.SPLASH.getValue();
    }
}
