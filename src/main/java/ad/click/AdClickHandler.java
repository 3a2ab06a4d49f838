/*
 * Wires an ad's views to touch tracking, click handling, rendering and reporting. The constructor
 * stores the views in a ViewRefHolder and computes the visibility figures. Only when a listener is
 * given does it go on: it tracks touches on the root, starts AdRenderer once the root is attached,
 * and binds click handlers chosen by ad type. Deep-link handlers go on the feed views, and either
 * splash handling or close-on-click handlers go on the click views. Clicks, closes, exposures and
 * render failures each send an action through AdErrorReporter, and clicks and exposures also fire
 * the first item's tracking URLs.
 */
package ad.click;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import app.ad.util.AppContextHolder;
import app.ad.util.DensityUtils;
import app.ad.util.Logger;
import app.ad.util.UrlUtil;

import com.jd.ad.sdk.jad_al.jad_dq;

import java.util.List;
import java.util.Map;

import report.AdErrorReporter;
import report.ReportManager;
import tracker.AdRenderer;
import constant.AdConstants;
import nativead.NativeAdBase;
import nativead.NativeAdInteractionListener;
import nativead.NativeAdShowListener;
import app.ad.config.AdConfigCache;
import app.ad.touch.TouchTracker;
import model.AdContext;
import model.AdItem2;
import model.AdResponse;
import product.AdProduct;
import ads.loader.AdSizeMapper;

public class AdClickHandler {
    /**
     * Source of the slot, raw items, activity and ad type; once release() nulls it, every getter
     * below falls back to null, "" or UNKNOWN.
     */
    public NativeAdBase adInfo;
    /**
     * Final and created with the handler, so the null checks on it below never fail; stopTracking
     * is called on dismiss and on deep-link click.
     */
    public final AdRenderer adRenderer = new AdRenderer();
    /**
     * Created lazily by getOrCreateTouchTracker and shared by every bound view, so one tracker
     * holds the touches used for URL placeholder replacement and click URLs.
     */
    public TouchTracker touchTracker;
    public NativeAdInteractionListener adListener;
    /**
     * Guard that makes dismiss act once; it is cleared again each time rendering starts or the
     * root is reattached.
     */
    public boolean finished = false;
    /**
     * 上报所需信息
     */
    public int viewState = 0;
    /**
     * 100 for any ad that is not a splash; for a splash it is computed later from measured view
     * sizes.
     */
    public int visiblePercent = 0;
    public int clickType = -1; // 0 网页 1 DL Scheme跳转
    /**
     * Running sum in px of every measured feed view, accumulated across posted runnables and never
     * reset.
     */
    public int visibleArea = 0;
    public ViewRefHolder viewBinder;

    public AdClickHandler(AdContext adContext, ViewGroup rootView,
                                  List<View> feedViews,
                                  List<View> clickViews,
                                  NativeAdInteractionListener adListener,
                                  NativeAdBase adInfo) {
        viewBinder = new ViewRefHolder();
        this.viewBinder.setViews(rootView, feedViews, clickViews);

        // 曝光，点击事件监听
        this.adListener = adListener;
        this.adInfo = adInfo;

        // Runs before the listener check, so the visibility figures are set even when nothing gets
        // bound.
        calculateVisibility();
        // With no listener, no touch, render or click handling is attached at all.
        if (this.adListener != null) {
            bindGroupTouch(rootView);
            registerShowListener(adContext, rootView, clickViews);

            if (this.adInfo == null) {
                return;
            }

            // Only interstitials pass true, which makes a deep-link click also dismiss the ad
            // without a close report.
            if (adInfo.getAdType() == AdConstants.AdType.INTERSTITIAL.getValue()) {
                bindDeepLinkClicks(feedViews, adInfo.getRawAds(), true);
            } else {
                bindDeepLinkClicks(feedViews, adInfo.getRawAds(), false);
            }

            // Splash ads get SplashController handling on the click views; every other type gets
            // plain dismiss-and-report click handlers.
            if (this.adInfo.getAdType() == AdConstants.AdType.SPLASH.getValue()) {
                bindSplashViews(clickViews);
            } else {
                bindClickListeners(clickViews);
            }
        }
    }

    /**
     * Returns null when there is no ad info or the item list is empty, otherwise the item at index
     * 0.
     */
    private AdItem2 getFirstAd() {
        if (getRawAds() == null || getRawAds().isEmpty()) {
            return null;
        }
        return getRawAds().get(0);
    }

    /**
     * The touch listener returns false, so the event still reaches the view's own handling and its
     * click listener fires; the tracker only observes each MotionEvent.
     */
    private void bindTouchListener(View view) {
        if (view != null) {
            final TouchTracker tracker = getOrCreateTouchTracker();
            view.setClickable(true);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    tracker.track(motionEvent);
                    return false;
                }
            });
        }
    }

    private List<AdItem2> getRawAds() {
        if (getAdInfo() != null) {
            return getAdInfo().getRawAds();
        }
        return null;
    }

    private AdProduct getAdDetail() {
        if (getAdInfo() != null) {
            return getAdInfo().getSlot();
        }
        return null;
    }

    private String getAdTitle() {
        if (getAdDetail() != null) {
            return getAdDetail().getTitle();
        }
        return null;
    }

    private NativeAdBase getAdInfo() {
        return adInfo;
    }

    /**
     * Falls back to "" while the title getter falls back to null, so reports get an empty id but a
     * null name when adInfo is gone.
     */
    private String getAdSource() {
        if (getAdInfo() != null) {
            return getAdInfo().getSlotId();
        }
        return "";
    }

    private boolean isInteractive() {
        if (getAdDetail() != null) {
            return getAdDetail().isInteractive();
        }
        return false;
    }

    private TouchTracker getOrCreateTouchTracker() {
        if (this.touchTracker == null) {
            this.touchTracker = new TouchTracker();
        }
        return this.touchTracker;
    }

    /**
     * Branch order decides the result: no binder, no root or no feed views gives state 0 and 0%,
     * and a known non-splash ad gives state 0 and 100%. A splash ad, or one whose adInfo is null,
     * is measured asynchronously.
     */
    private void calculateVisibility() {
        // 计算广告可见比例，可见状态
        try {
            if (this.viewBinder == null) {
                viewState = 0;
                visiblePercent = 0;
            } else {
                ViewGroup rootView = this.viewBinder.getParentGroup();
                List<View> clickViews = this.viewBinder.getFeedViews();

                if (rootView == null) {
                    viewState = 0;
                    visiblePercent = 0;
                } else if (clickViews == null || clickViews.size() == 0) {
                    viewState = 0;
                    visiblePercent = 0;
                } else if (this.adInfo != null && this.adInfo.getAdType() != AdConstants.AdType.SPLASH.getValue()) {
                    viewState = 0;
                    visiblePercent = 100;
                } else {
                    // A null entry returns from the method, so views after it are never measured.
                    for (final View clickView : clickViews) {
                        if (clickView == null) {
                            return;
                        }
                        // Posted so the runnable runs from the view's message queue, where
                        // measured sizes are usually available; until then the fields keep their
                        // earlier values.
                        clickView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getAdInfo() == null || getAdInfo().getSlot() == null || clickView == null) {
                                    return;
                                }
                                // 广告区域，单位px
                                int area = (int) ((float) DensityUtils.dpToPx(AppContextHolder.getContext(), getAdInfo().getSlot().getWidth()) * DensityUtils.dpToPx(AppContextHolder.getContext(), getAdInfo().getSlot().getHeight()));

                                // 控件宽、高
                                int adWidth = clickView.getMeasuredWidth();
                                int adHeight = clickView.getMeasuredHeight();
                                // With that slot, one view measured 720x640 adds 460800, giving
                                // 460800*100/921600 = 50% and state 5; a full 720x1280 view gives
                                // 100% and state 4.
                                visibleArea += adWidth * adHeight;

                                // A zero-size slot would divide by zero, so any non-positive area
                                // resets the state and percent to 0 instead.
                                if (area > 0) {
                                    // 规整
                                    visiblePercent = visibleArea * 100 / area;

                                    // 小于100%，计为部分可见；否则计为完全可见
                                    viewState = visibleArea < area ? 5 : 4;
                                } else {
                                    viewState = 0;
                                    visiblePercent = 0;
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while setting this up is only logged, leaving the fields at whatever
            // they held.
            Logger.d(e.getMessage());
        }
    }

    /**
     * Stops renderer tracking, sets finished, optionally sends a close report, then tells the
     * listener; later calls return at once until finished is cleared.
     */
    private void dismiss(View view, boolean reportClose) {
        if (finished) {
            return;
        }

        if (adRenderer != null) {
            adRenderer.stopTracking();
        }
        finished = true;
        if (reportClose) {
            reportClose();
        }

        if (adListener != null) {
            adListener.onAdDismissed(adInfo, view);
        }
    }

    private void bindGroupTouch(ViewGroup viewGroup) {
        bindTouchListener(viewGroup);
    }

    /**
     * Success sends the exposure report before notifying onAdExposed; failure sends only the
     * render-failure report with the given hit-cache value and no listener call.
     */
    private void reportShow(ViewGroup viewGroup, boolean success, jad_dq bid, int hitCache) {
        if (success) {
            // 上报 SDK 渲染成功，上报曝光
            reportExposure(bid, hitCache);
            if (null != adListener) {
                adListener.onAdExposed(adInfo);
            }
        } else {
            // 渲染失败或超时上报
            reportRenderFailure(bid, hitCache);
        }
    }

    /**
     * Each non-null view gets a click that dismisses with a close report; setOnClickListener
     * replaces any listener the view held before.
     */
    private void bindClickListeners(List<View> views) {
        if (views != null && !views.isEmpty()) {
            for (View view : views) {
                if (null == view) {
                    continue;
                }

                try {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdClickHandler.this.dismiss(v, true);
                        }
                    });
                } catch (Exception e) {
                    Logger.d("[click] " + e.getMessage());
                }
                // Touch tracking is attached after the click listener, and a failure to set the
                // listener does not stop it.
                bindTouchListener(view);
            }
        }
    }

    /**
     * Reads the deep link, click URL and flag once, from the first item only, when binding; later
     * changes to the item do not reach the handlers.
     */
    private void bindDeepLinkClicks(final List<View> clickViews, List<AdItem2> adItems, final boolean closeAfterClick) {
        if (adItems != null && !adItems.isEmpty()) {
            AdItem2 item = adItems.get(0);
            if (item != null) {
                final String deepLink = item.getDeepLink();
                final String click = item.getClickUrl();
                final String enableWeakness = item.getEnableWeakness();
                try {
                    // A null clickViews list throws inside the try, and the exception is only
                    // logged, so nothing is bound.
                    for (final View view : clickViews) {
                        if (view == null) {
                            continue;
                        }

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // After release() nulls adInfo, a click does nothing, not even the
                                // click report.
                                if (getAdInfo() == null) {
                                    return;
                                }

                                // A URL is opened only when an activity is present and the item's
                                // flag string equals "1"; otherwise the click is only reported.
                                if (getAdInfo().getActivity() != null && "1".equals(enableWeakness)) {
                                    // The deep link is tried only for a non-empty link on an
                                    // interactive slot; otherwise the click URL goes straight to
                                    // the web view.
                                    if (!TextUtils.isEmpty(deepLink) && isInteractive()) {
                                        String realDeepLink = UrlUtil.replaceActionPlaceholder(deepLink, getOrCreateTouchTracker());
                                        String realClick = UrlUtil.replaceActionPlaceholder(click, getOrCreateTouchTracker());
                                        // clickType is set to 1 before the attempt and drops to 0
                                        // when openUrlInBrowser returns false, so the report shows
                                        // which path actually opened.
                                        clickType = 1;
                                        if (!UrlUtil.openUrlInBrowser(getAdInfo().getActivity(), realDeepLink)) {
                                            clickType = 0;
                                            UrlUtil.openWebView(getAdInfo().getActivity(), realClick);
                                        }
                                    } else {
                                        clickType = 0;
                                        String realClick = UrlUtil.replaceActionPlaceholder(click, getOrCreateTouchTracker());
                                        UrlUtil.openWebView(getAdInfo().getActivity(), realClick);
                                    }
                                }

                                // Runs whether or not a URL was opened, and passes the bound view
                                // rather than the clicked one.
                                handleViewClick(view);
                                if (closeAfterClick) {
                                    dismiss(null, false);
                                }
                            }
                        });
                        bindTouchListener(view);
                    }
                } catch (Exception e) {
                    Logger.d("[click] " + e.getMessage());
                }
            }
        }
    }

    /**
     * If the root is not yet attached, rendering waits for the attach callback; otherwise it
     * starts at once and a listener only handles later detach and reattach.
     */
    private void registerShowListener(final AdContext context, final ViewGroup group, List<View> clickViews) {
        if (group != null) {
            if (!ViewCompat.isAttachedToWindow(group)) {
                group.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        if (getAdInfo() != null && adRenderer != null) {
                            // Clearing finished here lets dismiss work again after the view was
                            // detached and then attached once more.
                            finished = false;
                            adRenderer.render(context, getAdInfo().getAdType(), group ,new AdRenderer.RenderCallback() {
                                @Override
                                public void onRenderSuccess(long time, jad_dq bid, int hitCache) {
                                    reportShow(group, true, bid, hitCache);
                                }

                                @Override
                                public void onRenderFail(jad_dq bid) {
                                    // A render failure is reported with hit-cache value 3 and an
                                    // error with 0. Both go through reportRenderFailure.
                                    reportShow(group, false, bid, 3);
                                }

                                @Override
                                public void onRenderError(jad_dq bid) {
                                    reportShow(group, false, bid, 0);
                                }
                            });
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Detaching the root counts as a dismiss without a close report.
                        dismiss(v, false);
                    }
                });
                // Stops the attached-path setup from also running, which would start a second
                // render.
                return;
            }

            // On this path the render starts immediately, because the root is already attached.
            if (this.adInfo != null && adRenderer != null) {
                finished = false;
                this.adRenderer.render(context, adInfo.getAdType(), group, new AdRenderer.RenderCallback() {
                    @Override
                    public void onRenderSuccess(long time, jad_dq bid, int hitCache) {
                        reportShow(group, true, bid, hitCache);
                    }

                    @Override
                    public void onRenderFail(jad_dq bid) {
                        // Same hit-cache values as the deferred path: 3 for a render failure and 0
                        // for an error.
                        reportShow(group, false, bid, 3);
                    }

                    @Override
                    public void onRenderError(jad_dq bid) {
                        reportShow(group, false, bid, 0);
                    }
                });
                // Added after the render starts, so a reattach only re-arms dismiss and does not
                // render again.
                group.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        finished = false;
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        dismiss(v, false);
                    }
                });
            }
        }
    }

    private String[] getShowUrls(AdItem2 item) {
        return AdResponse.getShowUrls(item);
    }

    private String[] getClickUrls(AdItem2 item, TouchTracker touchLog) {
        return AdResponse.getClickUrls(item, touchLog);
    }

    /**
     * Builds one SplashController per bind, gives it the slot's countdown when there is a slot,
     * and routes its view callbacks into dismiss without a close report.
     */
    private void bindSplashViews(List<View> clickViews) {
        if (adInfo == null) {
            return;
        }

        final SplashController splashController = new SplashController(adInfo);
        if (adInfo.getSlot() != null) {
            splashController.setCountdown(adInfo.getSlot().getCountdown());
        }

        // instanceof is false for null, so the null check adds nothing; only listeners that
        // implement NativeAdShowListener are passed to the controller.
        if (adListener != null && adListener instanceof NativeAdShowListener) {
            splashController.setSecondaryListener((NativeAdShowListener) adListener);
            splashController.setClickCallback(new SplashController.ViewCallback() {
                @Override
                public void onViewAvailable(View v) {
                    dismiss(v, false);
                }
            });
        }

        if (clickViews != null && !clickViews.isEmpty()) {
            for (final View v : clickViews) {
                if (v == null) {
                    continue;
                }
                bindTouchListener(v);
                splashController.bindView(v);

                // A view that is itself a NativeAdShowListener becomes the primary listener and
                // its clicks go through the controller; every other view gets a plain click
                // listener.
                if (v instanceof NativeAdShowListener) {
                    splashController.setPrimaryListener((NativeAdShowListener) v);
                    splashController.bindClickView(v, new SplashController.ClickCallback() {
                        @Override
                        public void onClick(View v) {
                            // A controller-reported click sends a close report, while its
                            // view-available callback dismisses without one.
                            dismiss(v, true);
                        }

                        @Override
                        public void onViewAvailable(View v) {
                            dismiss(v, false);
                        }
                    });
                } else {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // dismiss runs first, so "finished" is already set. Any dismiss
                            // raised by finish() then does nothing.
                            dismiss(v, true);
                            splashController.finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * Width and height stay 0 when there is no slot, which reports then pass on as 0 dp.
     */
    private SizeInfo getAdSize() {
        SizeInfo size = new SizeInfo();
        if (getAdDetail() != null) {
            size.height = getAdDetail().getHeight();
            size.width = getAdDetail().getWidth();
        }
        return size;
    }

    /**
     * Unknown when adInfo is gone; otherwise AdConstants.fromValue maps the stored type value.
     */
    private AdConstants.AdType resolveAdType() {
        if (getAdInfo() != null) {
            return AdConstants.fromValue(getAdInfo().getAdType());
        }
        return AdConstants.AdType.UNKNOWN;
    }

    /**
     * Notifies the listener, stops renderer tracking, then sends the click report; it does not set
     * finished, so a later dismiss still runs.
     */
    private void handleViewClick(View view) {
        if (adListener != null) {
            adListener.onAdClicked(adInfo, view);
        }
        if (null != adRenderer) {
            adRenderer.stopTracking();
        }
        reportClickEvent();
    }

    public static class SizeInfo {
        public float width;
        public float height;
    }


    /**
     * Stamps the click time, then measures from request, load and render, for example request
     * 1000, load 1500, render 2000 and click 5000 give 4000, 3500 and 3000 ms. With no slot all
     * three stay 0.
     */
    public void reportClickEvent() {
        String adSourceId = getAdSource();
        String adSourceName = getAdTitle();
        AdConstants.AdType adType = resolveAdType();
        int adExposeHeightDp = (int) getAdSize().height;
        int adExposeWidthDp = (int) getAdSize().width;
        long interval = 0;
        long interval2 = 0;
        long interval3 = 0;
        if (getAdDetail() != null) {
            getAdDetail().setClickTime(System.currentTimeMillis());
            interval = getAdDetail().getClickTime() - getAdDetail().getRequestTime();
            interval2 = getAdDetail().getClickTime() - getAdDetail().getLoadTime();
            interval3 = getAdDetail().getClickTime() - getAdDetail().getRenderTime();
        }
        Map<String, String> mapSize = AdSizeMapper.map(adType, adSourceName, adExposeWidthDp, adExposeHeightDp);
        // Passes the AD action and the current clickType, which is still -1 if no URL path ran on
        // this handler.
        AdErrorReporter.reportAction(adSourceId, adSourceName, AdConstants.AdPlatform.AN, adType, mapSize, AdConstants.AdAction.AD, AdConfigCache.getAdStatus(adSourceName), 2, clickType, interval, interval2, interval3, viewState, visiblePercent);
        // Click URLs are built from the first item and the shared touch tracker, so recorded
        // touches can feed into them.
        ReportManager.getInstance().reportUrls(getClickUrls(getFirstAd(), getOrCreateTouchTracker()));
    }

    /**
     * Same shape as the click report but with the CLOSE action and -1 in the click-type slot, and
     * no URLs are fired; it also overwrites the slot's stored click time.
     */
    public void reportClose() {
        String adSourceId = getAdSource();
        String adSourceName = getAdTitle();
        AdConstants.AdType adType = resolveAdType();
        int adExposeHeightDp = (int) getAdSize().height;
        int adExposeWidthDp = (int) getAdSize().width;
        long interval = 0;
        long interval2 = 0;
        long interval3 = 0;
        if (getAdDetail() != null) {
            getAdDetail().setClickTime(System.currentTimeMillis());
            interval = getAdDetail().getClickTime() - getAdDetail().getRequestTime();
            interval2 = getAdDetail().getClickTime() - getAdDetail().getLoadTime();
            interval3 = getAdDetail().getClickTime() - getAdDetail().getRenderTime();
        }
        Map<String, String> mapSize = AdSizeMapper.map(adType, adSourceName, adExposeWidthDp, adExposeHeightDp);
        AdErrorReporter.reportAction(adSourceId, adSourceName, AdConstants.AdPlatform.AN, adType, mapSize, AdConstants.AdAction.CLOSE, AdConfigCache.getAdStatus(adSourceName), 2, -1, interval, interval2, interval3, viewState, visiblePercent);
    }

    /**
     * Stamps the show time and measures from request and load; bid is dereferenced, so it must be
     * non-null.
     */
    public void reportExposure(jad_dq bid, int hitCache) {
        String adSourceId = getAdSource();
        String adSourceName = getAdTitle();
        AdConstants.AdType adType = resolveAdType();
        int adExposeWidthDp = (int) getAdSize().width;
        int adExposeHeightDp = (int) getAdSize().height;
        long interval = 0;
        long interval2 = 0;
        if (getAdDetail() != null) {
            getAdDetail().setShowTime(System.currentTimeMillis());
            interval = getAdDetail().getShowTime() - getAdDetail().getRequestTime();
            interval2 = getAdDetail().getShowTime() - getAdDetail().getLoadTime();
        }
        Map<String, String> mapSize = AdSizeMapper.map(adType, adSourceName, adExposeWidthDp, adExposeHeightDp);
        AdErrorReporter.reportShow(adSourceId, adSourceName, AdConstants.AdPlatform.AN, adType, mapSize, AdConfigCache.getAdStatus(adSourceName), 2, hitCache,
                interval, interval2, viewState, visiblePercent, bid.b());
        // Show URLs come from the first item only, after the exposure action has been sent.
        ReportManager.getInstance().reportUrls(getShowUrls(getFirstAd()));

    }

    /**
     * 释放引用
     */
    public void release() {
        adListener = null;
        adInfo = null;
        viewBinder = null;
    }



    /**
     * Stamps the render time and measures from request and load, so a later click's render
     * interval counts from this failure time. No tracking URLs are sent.
     */
    public void reportRenderFailure(jad_dq bid, int hitCache) {
        String adSourceId = getAdSource();
        String adSourceName = getAdTitle();
        AdConstants.AdType adType = resolveAdType();
        int adExposeWidthDp = (int) getAdSize().width;
        int adExposeHeightDp = (int) getAdSize().height;
        long interval = 0;
        long interval2 = 0;
        if (getAdDetail() != null) {
            getAdDetail().setRenderTime(System.currentTimeMillis());
            interval = getAdDetail().getRenderTime() - getAdDetail().getRequestTime();
            interval2 = getAdDetail().getRenderTime() - getAdDetail().getLoadTime();
        }
        Map<String, String> mapSize = AdSizeMapper.map(adType, adSourceName, adExposeWidthDp, adExposeHeightDp);
        AdErrorReporter.reportShow(adSourceId, adSourceName, AdConstants.AdPlatform.AN, adType, mapSize, AdConfigCache.getAdStatus(adSourceName), 2, hitCache,
                interval, interval2, viewState, visiblePercent, bid.b());
    }
}
