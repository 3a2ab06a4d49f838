/*
 * Entry point for requesting a feed ad: requestAd rejects a null context or slot, stamps the
 * slot's request time, then asks checkDeviceIdentifiers whether the controller stored by
 * SdkInitializer yields a usable oaid or imei. The request goes on to the FeedAdLoader singleton
 * only when both checks pass. Each earlier failure reaches the listener through nativeAdDidFail
 * with a null ad, and only if a listener was given.
 */
package ad.core;

import android.content.Context;
import android.text.TextUtils;

import app.ad.util.Logger;
import controller.CustomController;
import error.AdError;
import nativead.NativeAdListener;
import product.AdProduct;

public class AdRequester {

    public AdRequester() {
    }

    /**
     * Holder idiom: instance is created when SingletonHolder is first initialized, which
     * getInstance triggers. The constructor stays public, so other instances can still be made.
     */
    public static class SingletonHolder {
        public static AdRequester instance = new AdRequester();
    }

    public static AdRequester getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 请求广告
     *
     * @param context  activity 或 application context。
     *                 Provides an android.content.Context which is useful for
     *                 accessing Context specific resources or the ability to create Views.
     * @param slot     广告位配置信息,不能为null。
     *                 参见 {@link AdProduct}
     * @param listener 监听器
     *                 参见 {@link NativeAdListener}。
     */
    public void requestAd(Context context, AdProduct slot, NativeAdListener listener) {
        if (context == null || slot == null) {
            Logger.error("input params error activity is null or slot is null");
            if (listener != null) {
                listener.nativeAdDidFail(null, new AdError("input params error: activity is null or slot is null"));
            }
            return;
        }
        // Stamped before the identifier check, so a slot rejected there still carries its request
        // time.
        slot.setRequestTime(System.currentTimeMillis());
        if (!checkDeviceIdentifiers()) {
            if (listener != null) {
                listener.nativeAdDidFail(null,
                        new AdError(20045, "oaid or imei is not set!"));
            }
            return;
        }
        ad.core.FeedAdLoader.getInstance().loadAd(context, slot, listener);
    }

    /**
     * 检测设备识别号是否可用
     */
    private boolean checkDeviceIdentifiers() {
        // Returns true when no controller was registered at init, so a missing controller only
        // logs and never blocks the request.
        CustomController controller = ad.core.SdkInitializer.getCustomController();
        if (controller == null) {
            Logger.error("JadCustomController can not be null !");
        } else {

            String oaid = controller.getOaid();

            boolean imeiOptional = controller.isImeiOptional();

            if (TextUtils.isEmpty(oaid)) {
                Logger.error("oaid can not be null !");
                Logger.info("⚠️ oaid获取不正常，请注意实现oaid接口");
            } else {
                Logger.info("✅ oaid获取正常");
            }

            String imei = controller.getImei();
            if (!imeiOptional && TextUtils.isEmpty(imei)) {
                Logger.error("imei can not be null !");
                Logger.info("⚠️ imei获取不正常，请注意实现imei接口");
            } else {
                Logger.info("✅ imei获取正常");
            }

            // False only when all three hold: oaid empty, imei required and imei empty. Example:
            // an empty oaid with isImeiOptional() true passes, and a non-empty oaid passes even
            // with the imei missing.
            if (TextUtils.isEmpty(oaid) && !imeiOptional && TextUtils.isEmpty(imei)) {
                return false;
            }

        }
        return true;
    }
}
