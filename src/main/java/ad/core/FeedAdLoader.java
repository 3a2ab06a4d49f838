/*
 * Validates a feed ad slot and passes it to the provider's loader. loadAd creates a request id and
 * rejects an empty placement id. It then loads the slot's cached status and stops if
 * ErrorCodeHelper judges it an error. Next it rejects non-positive or illegal sizes, writes the
 * built size back into the slot and calls loadNativeAd with the listener wrapped in
 * NativeAdListenerProxy. The loader in feedLoader is fetched from ProviderRegistry on the first
 * loadAd and reused afterwards. Each early exit notifies a present listener and sends a report
 * tagged with the request id, except the status-error exit, which reports only when a listener is
 * present.
 */
package ad.core;

import android.content.Context;
import android.text.TextUtils;

import ad.click.NativeAdListenerProxy;
import app.ad.config.AdConfigCache;
import app.ad.util.Logger;
import app.ad.util.UuidUtil;
import ads.loader.AdLoader;
import ads.loader.AdSize;
import ads.loader.NativeAdLoader;
import ads.loader.ProviderRegistry;
import constant.AdConstants;
import error.AdError;
import error.AdErrors;
import errorcode.ErrorCodeHelper;
import nativead.NativeAdListener;
import product.AdProduct;
import report.AdErrorReporter;

@Deprecated
public class FeedAdLoader {

    public FeedAdLoader() {
    }

    /**
     * Set lazily by loadAd. Assigning it from outside replaces the loader used for all later
     * requests.
     */
    public AdLoader feedLoader;

    public static class SingletonHolder {
        public static FeedAdLoader instance = new FeedAdLoader();
    }

    public static FeedAdLoader getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Only logs: a width above 400 is taken as a hint that pixels were passed instead of dp. For
     * example, 1080 warns while 360 does not. Height is not checked, and loading continues either
     * way.
     */
    private void checkSize(float width, float height) {
        //避免开发者没有使用dp作为单位进行宽高的传入
        if (width > 400) {
            Logger.error("⚠️传入的尺寸为（" + width + "，" + height + ")， 请检查传入尺寸的单位是否为dp！");
        }
    }

    /**
     * Maps the slot's ad status to a code and asks whether it is an error for this placement. The
     * listener callback and the request-fail report happen only when a listener is present, but
     * the return value alone decides whether loadAd stops.
     */
    private boolean checkAndReportError(String rid, AdProduct slot, NativeAdListener listener) {
        int code = ErrorCodeHelper.getInstance().getStatus(true, slot.getAdStatus());
        boolean failed = ErrorCodeHelper.getInstance().isError(code, slot.getPlacementId());
        if (failed && listener != null) {
            listener.nativeAdDidFail(null, new AdError(ErrorCodeHelper.getInstance().getErrorCode(code), "request error"));
            AdErrorReporter.reportRequestError(rid, AdErrorReporter.EVENT_REQUEST_FAIL, ErrorCodeHelper.getInstance().getErrorCode(code), "request error");
        }
        return failed;
    }

    public void reportMissingPlacementId(String rid, AdProduct slot) {
        AdErrorReporter.reportParamError(
                rid,
                AdErrorReporter.EVENT_PARAM_ERROR,
                20011,
                "placement id is null",
                slot.getAdStatus());
    }

    public void loadAd(Context context, AdProduct slot, NativeAdListener listener) {
        if (feedLoader == null)
            feedLoader = ProviderRegistry.getProvider().getRequester();
        // Generated up front so every failure report and the final loadNativeAd call share one id.
        String rid = UuidUtil.randomId();

        if (TextUtils.isEmpty(slot.getPlacementId())) {
            Logger.error("[load] JadFeed native Ad placementId is null");
            if (listener != null) {
                listener.nativeAdDidFail(null, AdErrors.create(20011, "placement id is null"));
            }
            reportMissingPlacementId(rid, slot);
            return;
        }

        //需要先获取广告位的状态配置, 再检测错误和进行错误上报
        slot.setAdStatus(AdConfigCache.getAdStatus(slot.getPlacementId()));
        slot.setLoadType(2);
        if (checkAndReportError(rid, slot, listener)) return;

        // Width and height are floats, and the failure reports below truncate them with (int). For
        // example, a width of -2.9 is reported as -2.
        float height = slot.getHeight();
        float width = slot.getWidth();

        // 仅避免负数或者0
        if (height <= 0 || width <= 0) {
            Logger.error("[load] JadFeed err height or width (" + height + " , " + width + ")");
            if (listener != null) {
                listener.nativeAdDidFail(null, AdErrors.create(-700, "Jad wrong height or width"));
            }
            ((NativeAdLoader)feedLoader).reportFail(
                    rid,
                    slot.getAdStatus(),
                    slot.getPlacementId(),
                    AdConstants.AdType.FEED,
                    (int) height,
                    (int) width);
            return;
        }
        checkSize(width, height);
        AdSize size = AdSize.of(slot.getWidth(), slot.getHeight());
        // ILLEGAL_SIZE is compared by reference, so only that exact constant returned from
        // AdSize.of takes this branch.
        if (AdSize.ILLEGAL_SIZE == size) {
            Logger.error("[load] JadFeed native Ad Size is illegal");

            if (listener != null) {
                listener.nativeAdDidFail(null, AdErrors.create(-700, "Jad wrong height or width"));
            }
            ((NativeAdLoader)feedLoader).reportFail(
                    rid,
                    slot.getAdStatus(),
                    slot.getPlacementId(),
                    AdConstants.AdType.FEED,
                    (int) slot.getHeight(),
                    (int) slot.getWidth());
            return;
        }
        // The slot's ad size is taken from the AdSize built above rather than directly from the
        // requested width and height.
        slot.setAdWidth(size.getWidth());
        slot.setAdHeight(size.getHeight());
        feedLoader.loadNativeAd(context, slot, new NativeAdListenerProxy(listener), rid, AdConstants.AdType.FEED);
    }
}
