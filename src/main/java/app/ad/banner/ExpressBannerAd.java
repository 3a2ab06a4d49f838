/*
 * Adds a getter for the inner loader's RequestTracker to BannerAd, while loadAd and destroy just
 * call the parent, which forwards them to that loader.
 */
package app.ad.banner;

import android.content.Context;

import com.jd.ad.sdk.work.JadPlacementParams;

import listener.AdListener;

import request.RequestTracker;

/**
 * 横幅广告加载器
 */
public class ExpressBannerAd extends BannerAd {

    public ExpressBannerAd(Context context, JadPlacementParams adParam, AdListener listener) {
        super(context, adParam, listener);
    }

    @Override
    public void loadAd() {
        super.loadAd();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Returns null when no loader exists.
     */
    public RequestTracker getAdView() {
        if (this.loader != null) {
            return this.loader.getTracker();
        }
        return null;
    }
}
