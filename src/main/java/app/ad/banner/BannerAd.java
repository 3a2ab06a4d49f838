/*
 * Wraps app.ad.BannerAd. The constructor stamps the banner ad type onto the placement params and
 * then builds the inner loader, which loadAd and destroy forward to.
 */
package app.ad.banner;

import android.content.Context;

import com.jd.ad.sdk.work.JadPlacementParams;

import constant.AdConstants;

import listener.AdListener;

import app.ad.util.Logger;

/**
 * 横幅广告加载器
 */
@Deprecated
public class BannerAd {
    public app.ad.BannerAd loader;

    public BannerAd(Context context, JadPlacementParams adParam, AdListener listener) {
        if (adParam != null) {
            // A null adParam is only logged here. The inner loader is still built, and it receives
            // the null.
            adParam.k(AdConstants.AdType.BANNER.getValue());
        } else {
            Logger.error("参数不合法 JadPlacementParams 为空了");
        }
        loader = new app.ad.BannerAd(context, adParam, listener);
    }

    public void loadAd() {
        if (loader != null) {
            loader.loadAd();
        }
    }

    public void destroy() {
        if (loader != null) {
            loader.destroy();
        }
    }
}
