/*
 * Banner form of AdBase: it validates the slot size, requests through the shared loader, builds
 * the banner view with BannerAdView and feeds view events back into the base callbacks. loadAdImpl
 * maps width and height to an AdSize and a style and sends a first request flagged 0. 500 ms later
 * it sends one repeat flagged 1 if the refresh interval lies within 30–120 s. onLoadResponse
 * creates the renderer, records tracking and calls renderAd, whose renderAdInner wraps the view in
 * the renderer's container. BannerListener holds the banner weakly and turns clicks, tracks,
 * shows, errors and closes into reports and on* calls.
 */
package app.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jd.ad.sdk.jad_al.jad_dq;
import com.jd.ad.sdk.work.JadPlacementParams;

import java.lang.ref.WeakReference;

import ads.loader.AdLoader;
import ads.loader.AdSize;
import ads.loader.AdSizeMapper;
import ads.loader.AdViewCallbacks;

import app.ad.util.HandlerUtil;
import app.ad.util.Logger;

import report.AdErrorReporter;
import report.ReportManager;

import constant.AdConstants;

import render.BannerAdView;

import data.AdData;

import model.AdResponse;

import listener.AdListener;

public class BannerAd extends AdBase implements AdLoader.AdLoadListener {

    public BannerAdView renderer;
    public View bannerView;

    /**
     * Inclusive bounds in milliseconds, compared directly with request.getRefreshInterval(): an
     * interval of 60000 triggers the repeat request, 10000 does not. These are static, so changing
     * them affects every banner.
     */
    public static long minRefreshInterval = 30 * 1000L; // 30s
    public static long maxRefreshInterval = 120 * 1000L; // 120s

    private int getStyle() {
        return style;
    }

    /**
     * Both URL getters return null when no response has produced a renderer yet.
     */
    private String[] getWinUrls(AdResponse response) {
        if (null != renderer) return renderer.getWinUrls(response);
        return null;
    }

    private String[] getBidUrls(AdResponse response) {
        if (null != renderer) return renderer.getBidUrls(response);
        return null;
    }

    public BannerAd(Context context, JadPlacementParams placementParams, AdListener adListener) {
        super(context, placementParams, adListener);
    }

    @Override
    public void loadAdImpl(final Context context, final AdData request) {
        float height = request.getHeight();
        float width = request.getWidth();
        // Zero or negative dimensions fail with -700 before any size mapping.
        if (height <= 0 || width <= 0) {
            Logger.warn("[load]  JadBanner err height or width (" + height + " , " + width + ")");
            onLoadFailed(-700, "Jad wrong height or width");
            reportSizeError((int) width, (int) height);
            return;
        }

        AdSize adSize = AdSize.of(width, height);
        // AdSize.of signals an unsupported size by returning the ILLEGAL_SIZE instance, compared
        // by identity.
        if (AdSize.ILLEGAL_SIZE == adSize) {
            Logger.warn("[load] JadBanner Ad Size is illegal");
            onLoadFailed(-700, "Jad wrong height or width");
            reportSizeError((int) width, (int) height);
            return;
        }
        // The slot uses the mapped AdSize dimensions, while the style is chosen from the raw width
        // and height.
        request.setSlotWidth(adSize.getWidth());
        request.setSlotHeight(adSize.getHeight());
        setStyle(AdSizeMapper.getStyle(width, height));
        // banner 首次请求填 0，表示第一次
        request.setRefreshFlag(0);
        loader.loadAd(context, request, this, AdConstants.AdType.BANNER);
        // Fires once, not on a repeating timer, and reuses the same request object and listener. A
        // second response therefore runs onLoadResponse again, replacing renderer and rendering
        // again.
        HandlerUtil.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // destroy() clears the loader, so a destroyed banner must not request again
                if (!destroyed && BannerAd.this.request.getRefreshInterval() >= getMinRefreshInterval() && BannerAd.this.request.getRefreshInterval() <= getMaxRefreshInterval()) {
                    // 重复请求要填 1
                    request.setRefreshFlag(1);
                    loader.loadAd(context, request, BannerAd.this, AdConstants.AdType.BANNER);
                }
            }
        }, 500);
    }

    @Override
    public void onLoadResponse(AdResponse response, AdData request) {
        // A response arriving after destroy is reported as 20041 and dropped without notifying.
        if (destroyed) {
            AdErrorReporter.reportError(this.request.getTraceId(), AdErrorReporter.STAGE_RENDER, 20041, "This ad object has been destroyed");
            return;
        }
        // Each response replaces renderer; the tracking links are added before the success notice
        // and the render.
        renderer = new BannerAdView(response);
        //将对应的广告追踪链接记录起来
        getTracker().addTracking(AdResponse.getTracking(response));

        //通知广告加载成功
        onLoadSuccess();
        //开始渲染
        renderAd();
    }

    @Override
    public void onLoadError(int code, String msg) {
        if (destroyed) return;
        Logger.info("[load] JadBanner load error, pid: " + placementId + ", code: " + code + ", message: " + msg);
        onLoadFailed(code, msg);
    }

    @Override
    public void renderAdInner(Context context) throws Throwable {
        // Throwing on a null renderer lets renderAd turn it into render failure 20032, in addition
        // to the 20042 report here.
        if (destroyed) return;
        if (null == renderer) {
            AdErrorReporter.reportError(this.request.getTraceId(), AdErrorReporter.STAGE_RENDER, 20042, "ad is null");
            throw new Throwable("Ad is null");
        }
        renderer.setListener(new BannerListener(this));
        View adView = renderer.createView(context, style, request);

        if (null != adView) {
            // If the view already had a parent, it is detached and the new container is added to
            // that parent in its place.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) parent.removeView(adView);
            FrameLayout layout = renderer.createContainer(context);
            if (null == layout) {
                onRenderFailed(20039, "create ad view failed");
                AdErrorReporter.reportError(request.getTraceId(), AdErrorReporter.STAGE_RENDER, 20039, "create ad view failed");
                return;
            }
            layout.addView(adView);
            if (parent != null) {
                parent.addView(layout);
            }
            // The container becomes the renderer's view before render is called; showAdImpl later
            // adds it to the app's container.
            renderer.setView(layout);
            renderer.render(context, request);
        } else {
            onRenderFailed(20039, "create ad view failed");
            AdErrorReporter.reportError(request.getTraceId(), AdErrorReporter.STAGE_RENDER, 20039, "create ad view failed");
        }
    }

    @Override
    public void showAdImpl(Context context, ViewGroup adContainer) throws Throwable {
        // Throws when nothing has loaded; AdBase.showAd catches this, logs it and calls onClose.
        if (null == renderer) throw new Throwable("Banner showAdImpl error");
        renderer.addToContainer(context, adContainer);
    }

    @Override
    public AdConstants.AdType getAdType() {
        return AdConstants.AdType.BANNER;
    }

    public void reportSizeError(int width, int height) {
        AdErrorReporter.reportParamError(this.requestId, AdErrorReporter.STAGE_CHECK, -700, request.getRequestMode(), placementId, AdConstants.AdPlatform.AN, AdConstants.AdType.BANNER, height, width, style);
    }

    public static long getMinRefreshInterval() {
        return minRefreshInterval;
    }

    public static long getMaxRefreshInterval() {
        return maxRefreshInterval;
    }

    /**
     * Holds the banner weakly so the renderer keeping this listener does not keep the banner
     * alive. Each callback returns when the banner has been collected or destroyed.
     */
    public class BannerListener implements AdViewCallbacks.AdViewEventListener {

        public WeakReference<BannerAd> bannerRef;

        public BannerListener(BannerAd bannerAd) {
            this.bannerRef = new WeakReference<>(bannerAd);
        }

        @Override
        public void onAdClick(View view, AdResponse response, int cp) {
            if (null == bannerRef || null == bannerRef.get()) return;
            BannerAd bannerAd = bannerRef.get();
            if (bannerAd.destroyed) return;
            // Writes the enclosing banner's price, which is the same instance as bannerAd here,
            // before reportAdShown sends it.
            price = cp;
            bannerAd.onClicked();
            bannerAd.reportAdShown(response);
        }

        @Override
        public void onAdTrack(View view, AdResponse response, boolean success, jad_dq exposure, int clickType) {
            if (null == bannerRef || null == bannerRef.get()) return;
            BannerAd bannerAd = bannerRef.get();
            if (bannerAd.destroyed) return;
            // A successful track is reported as a click and also fires onExposure; an unsuccessful
            // one is reported only as a display.
            if (success) {
                bannerAd.reportClick(response, exposure, clickType);
                // 广告上报click的时候同时记录一次曝光
                bannerAd.onExposure();
            } else {
                bannerAd.reportDisplay(response, exposure, clickType);
            }
        }

        @Override
        public void onAdShown(View view, AdResponse response) {// 渲染成功
            if (null == bannerRef || null == bannerRef.get()) return;
            BannerAd bannerAd = bannerRef.get();
            if (bannerAd.destroyed) return;
            // Keeps the shown view until destroy clears it.
            bannerAd.bannerView = view;
            //通知广告渲染成功
            bannerAd.onRenderSuccess(view);
        }

        @Override
        public void onAdError(int errorCode, String errorMsg) { // 渲染失败
            if (null == bannerRef || null == bannerRef.get()) return;
            BannerAd bannerAd = bannerRef.get();
            if (bannerAd.destroyed) return;
            bannerAd.onRenderFailed(errorCode, errorMsg);
        }

        @Override
        public void onAdClosed(View view, AdResponse adResponse) {
            if (null == bannerRef || null == bannerRef.get()) return;
            BannerAd bannerAd = bannerRef.get();
            if (bannerAd.destroyed) return;
            // The close report uses request timestamps before onClose posts the dismissal.
            bannerAd.reportClose();
            bannerAd.onClose();
        }
    }

    /**
     * Two durations are measured from click time; for example, start 1000, load 1200 and click
     * 5200 give 4200 and 4000 ms. The renderer's win URLs are then fired.
     */
    public void reportClick(AdResponse response, jad_dq exposure, int clickType) {
        request.setClickTime(System.currentTimeMillis());
        long clickDuration = request.getClickTime() - request.getStartTime();
        long durationFromLoadToClick = request.getClickTime() - request.getLoadTime();
        AdErrorReporter.reportInteraction(requestId, placementId, AdConstants.AdPlatform.AN, AdConstants.AdType.BANNER, getStyle(), request.getRequestMode(), 1, clickType, clickDuration, durationFromLoadToClick, 0, 100, exposure.b());
        ReportManager.getInstance().reportUrls(getWinUrls(response));
    }

    public void reportDisplay(AdResponse response, jad_dq exposure, int clickType) {
        request.setDisplayTime(System.currentTimeMillis());
        long durationExpose = request.getDisplayTime() - request.getStartTime();
        long duration = request.getDisplayTime() - request.getLoadTime();
        AdErrorReporter.reportInteraction(requestId, placementId, AdConstants.AdPlatform.AN, AdConstants.AdType.BANNER, getStyle(), request.getRequestMode(), 1, clickType, durationExpose, duration, 0, 100, exposure.b());
    }

    /**
     * Measures show time against start, load and click times and sends the price from the click
     * callback; then the renderer's bid URLs are fired.
     */
    public void reportAdShown(AdResponse response) {
        request.setShowTime(System.currentTimeMillis());
        long durationFromStart = request.getShowTime() - request.getStartTime();
        long durationFromLoad = request.getShowTime() - request.getLoadTime();
        long durationFromClick = request.getShowTime() - request.getClickTime();
        AdErrorReporter.reportAction(requestId, placementId, AdConstants.AdPlatform.AN, AdConstants.AdType.BANNER, getStyle(), AdConstants.AdAction.AD, request.getRequestMode(), 1, price, durationFromStart, durationFromLoad, durationFromClick, 0, 100);
        ReportManager.getInstance().reportUrls(getBidUrls(response));
    }

    /**
     * Overwrites showTime with the close time and reports a CLOSE action with price -1.
     */
    public void reportClose() {
        request.setShowTime(System.currentTimeMillis());
        long durationFromStart = request.getShowTime() - request.getStartTime();
        long durationFromLoad = request.getShowTime() - request.getLoadTime();
        long durationFromClick = request.getShowTime() - request.getClickTime();
        AdErrorReporter.reportAction(requestId, placementId, AdConstants.AdPlatform.AN, AdConstants.AdType.BANNER, getStyle(), AdConstants.AdAction.CLOSE, request.getRequestMode(), 1, -1, durationFromStart, durationFromLoad, durationFromClick, 0, 100);
    }

    @Override
    public void destroy() {
        super.destroy();
        Logger.info("[load] JadBanner destroy ");
        bannerView = null;
        loader = null;
        if (null != renderer) renderer.release();
        renderer = null;
    }
}
