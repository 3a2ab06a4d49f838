/*
 * Native ad whose only addition is reporting the FEED ad type; construction goes unchanged to
 * NativeAdBase.
 */
package ad.click;

import constant.AdConstants;
import nativead.NativeAdBase;
import product.AdProduct;
import model.AdResponse;

public class FeedAd extends NativeAdBase {

    public FeedAd(AdResponse adResponse, AdProduct adSlot, String slotId) {
        super(adResponse, adSlot, slotId);
    }

    @Override
    public int getAdType() {
        return AdConstants.AdType.FEED.getValue();
    }
}
