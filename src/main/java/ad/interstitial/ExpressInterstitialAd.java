/*
 * Shows a single-image interstitial ad in a dialog and reports its life cycle to an
 * AdViewEventListener. A caller inflates the layout with createView, passes it in with setAdView
 * and setListener, and then calls renderAd. renderAd checks the response and the view, wires the
 * close and image clicks, and loads the first creative's image; onAdShown fires once that image is
 * ready. showAd then puts the same view in a non-cancelable dialog sized from the slot's width and
 * height, starts tracking when the dialog appears and reports a close when it is dismissed. Errors
 * go both to the listener and to AdErrorReporter, with codes 20023 to 20027.
 */
package ad.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jd.ad.sdk.jad_al.jad_dq;
import com.xiaomi.ad.mediation.mimonew.R;

import java.util.ArrayList;
import java.util.List;

import app.ad.util.DensityUtils;
import app.ad.util.Logger;
import app.ad.util.UrlUtil;

import report.AdErrorReporter;

import image.ImageLoader;

import target.ImageTarget;

import tracker.AdRenderer;

import transition.Transition;

import constant.AdConstants;

import data.AdData;

import model.AdImage;
import model.AdCreative;
import model.AdResponse;

import ads.loader.AdViewCallbacks;
import ads.loader.BaseAdView;

/**
 * 模板插屏广告：以对话框形式展示单张图片广告
 */
public class ExpressInterstitialAd extends BaseAdView implements InterstitialAdApi {
    /**
     * Root view from createView. renderAd and showAd both need it non-null, and reset clears it.
     */
    public View interstitialView;
    public Dialog dialog;
    public AdViewCallbacks.AdViewEventListener adListener;
    /**
     * Looked up in renderAd. showAd sets its click handler, so renderAd has to run before showAd.
     */
    public ImageView adImageView;
    /**
     * Slot data stored by renderAd. showAd refuses to run while it is null and takes the dialog
     * size from it.
     */
    public AdData adSlot;
    /**
     * Tracker started when the dialog is shown and stopped by notifyAdClosed and notifyAdClick.
     */
    public AdRenderer adTracker = new AdRenderer();
    /**
     * True after the close button dismisses the dialog and false after an ad click dismisses it,
     * so when onAdClosed arrives it tells the two paths apart.
     */
    public boolean dismissedByUser = false;
    public ExpressInterstitialAd(AdResponse adResponse){
        super(adResponse);
    }

    public void setAdView(View interstitialView) {
        this.interstitialView = interstitialView;
    }

    @Override
    public void setListener(AdViewCallbacks.AdViewEventListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void bindAdData(AdData adSlotData) {

    }

    @Override
    public int getAdType() {
        return 0;
    }

    // ==================== 内部核心方法 ====================
    private void loadAdImage(final Context context) {
        // Checks the creative, then the image list, then the first image URL. Each failure
        // notifies the listener, reports once and returns before any image load starts.
        final String errorId = adSlot.getPlacementId();
        AdCreative creative = findCreative();
        if(creative == null){
            notifyAdError(20025, "ad adm is null");
            AdErrorReporter.report(errorId, AdErrorReporter.errorType, 20025, "ad adm is null");
            return;
        }
        List<AdImage> imageList = getImageList(creative);
        if (imageList == null || imageList.isEmpty()) {
            notifyAdError(20026, "ad image is null");
            // For 20026 and 20027 the reporter gets resolveAdText(adSlot) instead of the message
            // the listener receives.
            AdErrorReporter.report(errorId, AdErrorReporter.errorType, 20026, resolveAdText(adSlot));
            return;
        }
        // Only the first image is shown, and any later entries are ignored.
        AdImage adImage = imageList.get(0);
        if (adImage == null || TextUtils.isEmpty(adImage.getUrl())) {
            notifyAdError(20026, "ad image is null");
            AdErrorReporter.report(errorId, AdErrorReporter.errorType, 20026, resolveAdText(adSlot));
            return;
        }

        // Loads through the application context, and the result arrives later in the target
        // callbacks below.
        ImageLoader.with(context.getApplicationContext())
                .load(adImage.getUrl())
                .into(new ImageTarget<Drawable>() {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }



                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        Logger.info("[load] AnExpressInterstitialAd Resource onLoadCleared");
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Logger.info("[load] AnExpressInterstitialAd Resource onLoadFailed");
                        // This failure arrives asynchronously, so 20027 can be raised after
                        // renderAd has already returned.
                        notifyAdError(20027, "ad image load failed");
                        AdErrorReporter.report(adSlot.getPlacementId(), AdErrorReporter.errorType, 20027, resolveAdText(adSlot));
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        Logger.info("[load] AnExpressInterstitialAd onResourceReady");
                        // onAdShown is raised when the image is set, not when the dialog appears,
                        // so it can fire before showAd is called.
                        adImageView.setImageDrawable(resource);
                        notifyAdShown(interstitialView);
                    }
                });
    }

    // 取第一条广告的第一个创意
    private AdCreative findCreative() {
        AdResponse response = this.response;
        // Every level from the response down to the creatives list is checked, so a missing level
        // or an empty list gives null instead of an exception.
        if (response != null && response.getData() != null && response.getData().getAdList() != null
                && !response.getData().getAdList().isEmpty()
                && response.getData().getAdList().get(0).getAdm() != null
                && response.getData().getAdList().get(0).getAdm().getCreatives() != null
                && !response.getData().getAdList().get(0).getAdm().getCreatives().isEmpty()) {
            return response.getData().getAdList().get(0).getAdm().getCreatives().get(0);
        }
        return null;
    }

    /**
     * A non-empty imageUrl on the creative wins and is wrapped in a new one-element list with sort
     * order "0". Otherwise the creative's own images list is returned as is and may be null or
     * empty. A null creative gives null.
     */
    public List<AdImage> getImageList(AdCreative currentCreative){
        if(currentCreative != null) {
            String imgUrl = currentCreative.getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                List<AdImage> result = new ArrayList<>();
                AdImage img = new AdImage();
                img.setUrl(imgUrl);
                img.setSortOrder("0");
                result.add(img);
                return result;
            } else {
                return currentCreative.getImages();
            }
        }
        return null;
    }




    /**
     * Stops tracking before it tells the listener. The dialog's dismiss listener calls this after
     * both the close button and an ad click.
     */
    public void notifyAdClosed(View adView) {
        adTracker.stopTracking();
        if (adListener != null) {
            adListener.onAdClosed(adView,null);
        }
    }

    /**
     * Tells the listener only; each caller reports to AdErrorReporter itself.
     */
    public void notifyAdError(int errorCode, String errorMsg) {
        if (adListener != null) {
            adListener.onAdError(errorCode, errorMsg);
        }
    }

    /**
     * Stops tracking first, so no track events follow a click. clickType is 1 for an opened deep
     * link, 0 for a web view, and -1 when there is no creative or its click mode is not "1".
     */
    public void notifyAdClick(View adView, int clickType) {
        adTracker.stopTracking();
        if (adListener != null) {
            adListener.onAdClick(adView,null,clickType);
        }
    }


    /**
     * Forwards tracker events to the listener; the render callbacks here pass a null view.
     */
    public void notifyAdEvent(View view, boolean success, jad_dq info, int eventType) {
        if (adListener != null) {
            adListener.onAdTrack(view,null,success,info,eventType);
        }
    }

    public void notifyAdShown(View adView) {
        if (adListener != null) {
            adListener.onAdShown(adView,null);
        }
    }

    // ==================== 工具方法 ====================
    public void reset() {
        // adSlot, dialog and adImageView are kept. A later dialog show skips tracking because
        // response is null.
        response = null;
        interstitialView = null;
        adListener = null;
    }

    public boolean isDismissedByUser() {
        return dismissedByUser;
    }

    /**
     * width and adSlot are not used. The layout is inflated without a parent so it can become the
     * dialog's content later.
     */
    public View createView(Context context, int width, AdData adSlot) {
        return LayoutInflater.from(context).inflate(R.layout.jad_interstitial_layout, null);
    }

    /**
     * Throws for a context that is not an Activity or is finishing, for a call off the main
     * thread, and when adSlot or the view is missing, so callers must catch and renderAd must have
     * run first.
     */
    public void showAd(final Context context, final ViewGroup container) throws Exception {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Logger.error("activity is null or activity isFinishing");
            throw new Exception("activity is null or activity isFinishing");
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Logger.error("不能在子线程调用 TTInteractionAd.showInteractionAd");
            throw new Exception("不能在子线程调用 TTInteractionAd.showInteractionAd");
        }

        if (adSlot == null || interstitialView == null) {
            Logger.error("mJadSlot or mInterstitialView is null");
            throw new Exception("mJadSlot or mInterstitialView is null ");
        }
        // A new dialog is created on each call, and the field points at the latest one, which the
        // click handlers dismiss.
        dialog = new Dialog(context, R.style.jad_native_insert_dialog);
        dialog.setCancelable(false); // 弹窗显示期间禁止关闭
        // A dismissed dialog still holds the view, so it leaves that parent before it is added again.
        if (interstitialView.getParent() != null) {
            ((ViewGroup) interstitialView.getParent()).removeView(interstitialView);
        }
        dialog.setContentView(interstitialView);
        // Tracking starts only once the dialog is showing. After reset, the null response makes
        // this do nothing.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(response == null){
                    return;
                }
                adTracker.startTracking(response.getTrackId(), AdConstants.AdType.INTERSTITIAL.getValue(), interstitialView, new AdRenderer.RenderCallback() {

                    @Override
                    public void onRenderSuccess(long timestamp, final jad_dq eventInfo, final int eventType) {
                        // Progress events pass success true. Errors report type 3 and
                        // dismissals report type 0, both with success false.
                        notifyAdEvent(null,true, eventInfo,  eventType);
                    }

                    @Override
                    public void onRenderFail(jad_dq eventInfo) {
                        notifyAdEvent(null,false, eventInfo, 3);
                    }

                    @Override
                    public void onRenderError(jad_dq eventInfo) {
                        notifyAdEvent(null,false, eventInfo, 0);
                    }
                });
            }
        });
        // Each dismissal, whether by the close button or by an ad click, raises onAdClosed through
        // here.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notifyAdClosed(null);
            }
        });
        View closeView = interstitialView.findViewById(R.id.jad_close);
        Logger.info("AnExpressInterstitialAd showAd");
        // Replaces the close handler set in renderAd with one that dismisses without checking the
        // owner activity.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null) {
                    dismissedByUser = true;
                    dialog.dismiss();
                }
            }
        });
        // Replaces the image click handler set in renderAd and reads the deep-link switch from the
        // stored adSlot.
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdCreative adModel = findCreative();
                int clickType = -1;
                String url = "";
                // Only click mode "1" navigates. A deep link is tried when the slot allows it and
                // the creative has one. If openUrlInBrowser returns false, the landing URL opens
                // in a web view and clickType drops from 1 to 0.
                if(adModel != null && "1".equals(adModel.getClickMode())){
                    if(adSlot != null && adSlot.isDeepLinkEnabled() && !TextUtils.isEmpty(adModel.getDeepLinkUrl())){
                        String deepLinkUrl = resolveUrl(adModel.getDeepLinkUrl());
                        url = resolveUrl(adModel.getLandingUrl());
                        boolean canOpenDeepLink = UrlUtil.openUrlInBrowser(context, deepLinkUrl);
                        clickType  = 1;
                        if (!canOpenDeepLink) {
                            clickType  = 0;
                            UrlUtil.openWebView(context, url);
                        }
                    }else{
                        clickType  = 0;
                        url = resolveUrl(adModel.getLandingUrl());
                        UrlUtil.openWebView(context, url);
                    }
                }
                // Cleared before the dismiss, so the close that follows reads as caused by a
                // click.
                dismissedByUser = false;
                notifyAdClick(null,clickType);
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(interstitialView);
        dialog.show();
        // 适配弹窗尺寸
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width and height are taken from the slot and passed through DensityUtils.dpToPx before
        // they are set on the dialog window.
        params.width = DensityUtils.dpToPx(context, adSlot.getWidth());
        params.height = DensityUtils.dpToPx(context, adSlot.getHeight());
        dialog.getWindow().setAttributes(params);
    }

    public void renderAd(final Context context, final AdData adData) {
        // Raises 20024 when no response is held and 20023 when no view was set. adData is stored
        // as adSlot only after both checks pass.
        final String errorId = adData.getPlacementId();
        if (response == null) {
            notifyAdError(20024, "ad result data is null");
            AdErrorReporter.report(errorId, AdErrorReporter.errorType, 20024, "ad result data is null");
            return;
        }
        if (interstitialView == null) {
            notifyAdError(20023, "ad view is null");
            AdErrorReporter.report(errorId, AdErrorReporter.errorType, 20023, "ad view is null");
            return;
        }
        this.adSlot = adData;
        Logger.info("AnExpressInterstitialAd render");
        // Looked up here and kept for showAd, which sets its click handler again.
        adImageView = interstitialView.findViewById(R.id.jad_native_insert_ad_img);
        // 关闭按钮点击
        View closeView = interstitialView.findViewById(R.id.jad_close);
        Logger.info("AnExpressInterstitialAd render  mAdImageView = " + adImageView);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null) {
                    // Dismisses only while an owner activity exists and is not finishing;
                    // otherwise the click does nothing.
                    Activity ownerActivity = dialog.getOwnerActivity();
                    if (ownerActivity != null && !ownerActivity.isFinishing()) {
                        dismissedByUser = true;
                        dialog.dismiss();
                    }
                }
            }
        });
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdCreative adModel = findCreative();
                int clickType = -1;
                String url = "";
                if(adModel != null && "1".equals(adModel.getClickMode())){
                    // Routes the click the same way as in showAd, but the deep-link switch comes
                    // from this call's adData.
                    if(adData != null && adData.isDeepLinkEnabled() && !TextUtils.isEmpty(adModel.getDeepLinkUrl())){
                        String deepLinkUrl = resolveUrl(adModel.getDeepLinkUrl());
                        url = resolveUrl(adModel.getLandingUrl());
                        boolean canOpenDeepLink = UrlUtil.openUrlInBrowser(context, deepLinkUrl);
                        clickType = 1;
                        if (!canOpenDeepLink) {
                            clickType = 0;
                            UrlUtil.openWebView(context, url);
                        }
                    }else{
                        clickType = 0;
                        url = resolveUrl(adModel.getLandingUrl());
                        UrlUtil.openWebView(context, url);
                    }
                }
                dismissedByUser = false;
                notifyAdClick(null,clickType);
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // The async image load starts last, after the click handlers are in place.
        loadAdImage(context);
    }

}
