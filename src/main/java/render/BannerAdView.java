/*
 * Renders a banner ad from an AdResponse into an inflated view and reports its lifecycle to a
 * single AdViewEventListener. setView supplies the view first. render then sizes it from the
 * AdData, binds the image and click handler through bindAdView and loadImage, and wires impression
 * tracking to window attach along with close handling. addToContainer finally moves the view into
 * a host ViewGroup. Each failure path notifies the listener and reports to AdErrorReporter with
 * the same code. Clicks and closes stop the AdRenderer tracking, and a detach or release clears
 * adView, after which getView returns null.
 */
package render;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import com.jd.ad.sdk.jad_al.jad_dq;
import com.xiaomi.ad.mediation.mimonew.R;

import app.ad.util.DensityUtils;
import app.ad.util.Logger;
import app.ad.util.UrlUtil;

import report.AdErrorReporter;

import image.ImageLoader;

import target.ImageTarget;

import tracker.AdRenderer;

import transition.Transition;

import constant.AdConstants;

import java.util.List;

import data.AdData;

import model.AdImage;
import model.AdItem2;
import model.AdResponse;

import options.ImageOptions;

import ads.loader.AdViewCallbacks;
import ads.loader.BaseAdView;

public class BannerAdView extends BaseAdView
        implements AdViewCallbacks {

    /**
     * render and addToContainer need this view set. The detach listener added in render resets it
     * to null.
     */
    public View adView;
    public AdViewCallbacks.AdViewEventListener listener;
    /**
     * Keeps the image after its first load, so a repeated bindAdView reuses it instead of fetching
     * again.
     */
    public Drawable drawable;
    /**
     * Tracks exposure once the view is attached to a window. Tracking is stopped on click and on
     * close.
     */
    public AdRenderer impressionTracker = new AdRenderer();

    public BannerAdView(AdResponse response) {
        super(response);
    }

    public void addToContainer(Context context, ViewGroup viewGroup) throws Exception {
        if (adView == null) {
            Logger.error("banner ad view is null");
            throw new Exception("banner ad view is null");
        }
        try {
            // addView throws IllegalStateException for a view that already has a parent, so the
            // view is detached from its old parent first.
            if (adView.getParent() != null) {
                View view = adView;
                ((ViewGroup) view.getParent()).removeView(view);
                // The removal's detach listener nulls adView, so the moved view is set back.
                adView = view;
            }
            // Clearing the container first leaves the banner as its only child.
            viewGroup.removeAllViews();
            viewGroup.addView(adView);
        } catch (Exception e) {

            e.printStackTrace();
            // The failure is printed and then rethrown, so the caller still sees it.
            throw e;
        }

    }


    /**
     * Always inflates jad_banner_layout with no parent, whatever layoutResId says, and does not
     * store the result. Only setView makes a view the one that render uses.
     */
    public View createView(Context context, int layoutResId, AdData adParam) {
        return LayoutInflater.from(context).inflate(R.layout.jad_banner_layout, null);
    }

    public void render(final Context context, final AdData data) {
        String requestId = data.getRequestId();

        int errorCode;
        String errorMessage;
        // With no response the error is 20024, and with a response but no view it is 20023. Both
        // cases fall through to the notify and report calls at the end.
        if (response == null) {
            errorCode = 20024;
            errorMessage = "ad result data is null";
        } else {
            if (adView != null) {
                // Tracking starts on every attach to a window, but only while response is still
                // set, so a released view reports nothing.
                adView.addOnAttachStateChangeListener(
                        new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                                if (response == null) {
                                    return;
                                }
                                // Success passes result true with the tracker's theme. Fail passes
                                // false with theme 3, and error passes false with theme 0.
                                impressionTracker.track(
                                        response.getAdId(),
                                        AdConstants.AdType.BANNER.getValue(),
                                        adView,
                                        new AdRenderer.RenderCallback() {
                                            @Override
                                            public void onRenderSuccess(long adId, jad_dq exposure, int theme) {
                                                notifyImpression(adView, response, true, exposure, theme);
                                            }

                                            @Override
                                            public void onRenderFail(jad_dq exposure) {
                                                notifyImpression(adView, response, false, exposure, 3);
                                            }

                                            @Override
                                            public void onRenderError(jad_dq exposure) {
                                                notifyImpression(adView, response, false, exposure, 0);
                                            }
                                        });
                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {
                                // Once the view is detached, getView returns null and the close
                                // handler skips the removal.
                                adView = null;
                            }
                        });
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The AdData width and height go through dpToPx before being set on the layout
                // params, and bindAdView applies the same size again.
                int width = DensityUtils.dpToPx(context, data.getWidth());
                int height = DensityUtils.dpToPx(context, data.getHeight());
                params.width = width;
                params.height = height;
                adView.setLayoutParams(params);
                bindAdView(context, data, response, adView);
                final View closeView = adView.findViewById(R.id.jad_close);
                // When isCloseHidden is true, the close button is removed from the layout.
                // Otherwise, clicking it removes the banner from its parent and reports the close.
                if (data.isCloseHidden()) {
                    closeView.setVisibility(View.GONE);
                } else {
                    closeView.setVisibility(View.VISIBLE);
                    closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing an attached view fires the detach listener, which clears
                            // adView.
                            if (adView != null) {
                                ((ViewGroup) adView.getParent()).removeView(adView);
                            }
                            notifyAdClosed(v, response);
                        }
                    });
                }
                // A successful render returns here and skips the error reporting below.
                return;
            }
            errorCode = 20023;
            errorMessage = "ad view is null";
        }
        notifyError(errorCode, errorMessage);
        AdErrorReporter.report(requestId, AdErrorReporter.DEFAULT_TYPE, errorCode, errorMessage);
    }

    public void release() {
        // Clearing response makes later attach events skip tracking. Clearing listener silences
        // every notify method.
        response = null;
        adView = null;
        listener = null;
    }

    public void notifyImpression(View adView, AdResponse adData, boolean result, jad_dq exposure, int adTheme) {
        // The listener is read once into a local, so a concurrent release can't null it between
        // the check and the call.
        AdViewCallbacks.AdViewEventListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.onAdTrack(adView, adData, result, exposure, adTheme);
        }
    }

    public void notifyAdShown(View adView, AdResponse adData) {
        AdViewCallbacks.AdViewEventListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.onAdShown(adView, adData);
        }
    }

    public void notifyAdClicked(View adView, AdResponse adData, int clickArea) {
        // Tracking is stopped before the listener hears about the click.
        impressionTracker.stopTracking();
        AdViewCallbacks.AdViewEventListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.onAdClick(adView, adData, clickArea);
        }
    }

    public void notifyError(int errorCode, String msg) {
        AdViewCallbacks.AdViewEventListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.onAdError(errorCode, msg);
        }
    }

    public void notifyAdClosed(View adView, AdResponse adData) {
        // A close stops tracking first, the same as a click.
        impressionTracker.stopTracking();
        AdViewCallbacks.AdViewEventListener eventListener = this.listener;
        if (eventListener != null) {
            eventListener.onAdClosed(adView, null);
        }
    }

    public View getView() {
        return adView;
    }

    /**
     * Returns null when there is no ad item or no image list. Otherwise the list is passed through
     * processUrls.
     */
    public String[] getImageUrls(AdResponse adData) {
        List<String> list;
        String[] imgUrls = null;
        AdItem2 adElement = adItemOf(adData);
        if (adElement != null && (list = adElement.getImageList()) != null) {
            String[] array = list.toArray(new String[0]);
            imgUrls = processUrls(array);
        }
        return imgUrls;
    }

    public String[] getCoverUrls(AdResponse adData) {
        List<String> list;
        String[] coverUrls = null;
        AdItem2 adElement = adItemOf(adData);
        // Unlike getImageUrls, this returns the cover URLs as stored, and null when the item or
        // the list is missing.
        if (adElement != null && (list = adElement.getCoverList()) != null) {
            coverUrls = list.toArray(new String[0]);
        }
        return coverUrls;
    }

    @Override
    public void setListener(AdViewCallbacks.AdViewEventListener listener) {
        this.listener = listener;
    }

    public void setView(View v) {
        adView = v;
    }

    /**
     * Only the first image is loaded. The error code depends on the case: no ad item gives 20024,
     * no images gives 20025, a null first image or one without a URL gives 20026, and a failed
     * load gives 20027. For the last two, the report carries the text from resolveAdText instead
     * of the message.
     */
    private void loadImage(Context context, AdResponse adInfo, final ValueCallback<Drawable> callback, final AdData adParam) {
        String requestId = adParam.getRequestId();

        AdItem2 adElement = adItemOf(adInfo);
        if (adElement != null) {
            List<AdImage> images = imageListOf(adElement);
            if (images != null && !images.isEmpty()) {
                AdImage jadImage = images.get(0);

                // 加载图片
                if (jadImage != null && !TextUtils.isEmpty(jadImage.getUrl())) {
                    ImageLoader.with(context.getApplicationContext())
                            .load(jadImage.getUrl())
                            .apply(ImageOptions.DEFAULT_OPTIONS)
                            .into(new ImageTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    Logger.info("[load] AnExpressBannerAd onResourceReady");
                                    // The drawable reaches the callback before the listener hears
                                    // that the ad was shown, so the image is already set by then.
                                    if (callback != null) {
                                        callback.onReceiveValue(resource);
                                    }
                                    notifyAdShown(getView(), adInfo);
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    Logger.info("[load] AnExpressBannerAd Resource onLoadFailed");
                                    notifyError(20027, "ad image load failed");
                                    AdErrorReporter.report(adParam.getRequestId(), AdErrorReporter.DEFAULT_TYPE, 20027, resolveAdText(adParam));
                                }

                                // A cleared load changes nothing here.
                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });

                } else {
                    notifyError(20026, "ad image is null");
                    AdErrorReporter.report(requestId, AdErrorReporter.DEFAULT_TYPE, 20026, resolveAdText(adParam));
                }
                return;
            }
            notifyError(20025, "ad adm is null");
            AdErrorReporter.report(requestId, AdErrorReporter.DEFAULT_TYPE, 20025, "ad adm is null");
            return;
        }
        notifyError(20024, "ad result data is null");
        AdErrorReporter.report(requestId, AdErrorReporter.DEFAULT_TYPE, 20024, "ad result data is null");

    }

    /**
     * The image is loaded from the response field, not from adData, and render passes the same
     * object for both.
     */
    private void bindAdView(final Context context, final AdData adParam, final AdResponse adData, final View view) {
        // 设置长宽
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = DensityUtils.dpToPx(context, adParam.getWidth());
        int height = DensityUtils.dpToPx(context, adParam.getHeight());
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
        final ImageView image = view.findViewById(R.id.jad_image);
        // When a cached drawable exists it is set directly, and in that case bindAdView raises no
        // shown event.
        if (drawable != null) {
            image.setImageDrawable(drawable);
        } else {
            loadImage(context, response, new ValueCallback<Drawable>() {
                @Override
                public void onReceiveValue(Drawable drawable) {
                    BannerAdView.this.drawable = drawable;
                    image.setImageDrawable(drawable);
                }
            }, adParam);
        }
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdItem2 adElement = adItemOf(adData);
                        int area = 0;
                        // Only action type "1" navigates. Any other type, or a missing ad item,
                        // reports area -1.
                        if (adElement != null && "1".equals(adElement.getActionType())) {
                            String webUrl;
                            // The deep link is tried only when AdData enables deep links and the
                            // item has one. If it opens, the area is 1. If it fails, the web URL
                            // is shown in a web view and the area stays 0.
                            if (adParam != null && adParam.isDeepLinkEnabled() && !TextUtils.isEmpty(adElement.getDeepLink())) {
                                String deepLink = resolveUrl(adElement.getDeepLink());
                                webUrl = resolveUrl(adElement.getWebUrl());
                                if (UrlUtil.openUrlInBrowser(context, deepLink)) {
                                    area = 1;
                                } else {
                                    UrlUtil.openWebView(context, webUrl);
                                }
                            } else {
                                webUrl = resolveUrl(adElement.getWebUrl());
                                UrlUtil.openWebView(context, webUrl);
                            }
                        } else {
                            area = -1;
                        }
                        // The click is reported with the chosen area after navigation has been
                        // attempted.
                        notifyAdClicked(view, adData, area);
                    }
                });
    }
}
