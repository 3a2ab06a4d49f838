/*
 * Abstract base for one ad placement instance: it validates the placement parameters, builds an
 * AdData request, hands it to a subclass loader, and relays load, render, exposure, click and
 * close events to the app's AdListener. loadAd runs its checks on the caller's thread: null
 * params, a recorded request-error status, and OAID/IMEI availability. It then posts startLoad to
 * the main thread, which checks the placement id, network and destroyed state, builds the request
 * and calls loadAdImpl. Subclasses report back through the on* methods; once destroyed is set each
 * returns at once, and otherwise each posts the matching listener call to the main thread.
 */
package app.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jd.ad.sdk.work.JadPlacementParams;

import net.NetworkUtils;
import http.RequestUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import ad.core.SdkInitializer;

import app.ad.config.AdConfigCache;

import app.ad.util.AppContextHolder;
import app.ad.util.HandlerUtil;
import app.ad.util.JsonUtils;
import app.ad.util.Logger;
import app.ad.util.UuidUtil;

import app.config.ConfigManager;

import controller.CustomController;

import errorcode.ErrorCodeHelper;

import report.AdErrorReporter;

import constant.AdConstants;

import listener.AdListener;

import data.AdData;
import request.RequestTracker;

import size.AdSizeInfo;

import ads.loader.AdLoader;
import ads.loader.ProviderRegistry;

import error.AdError;
import error.AdErrors;

public abstract class AdBase {

    /**
     * Holds the context exactly as passed, possibly an Activity, without keeping it alive; the
     * strong context field keeps only the application context.
     */
    public final WeakReference<Context> contextRef;

    /**
     * placement params
     */
    public final JadPlacementParams placementParams;
    /**
     * Cleared by destroy and by notifyDismissed; most notify methods copy it into a local before
     * the null check, so a clear between check and call can't dereference null.
     */
    public AdListener listener;
    /**
     * Set to null by destroy, so getContext returns null afterwards and reportLoadFailure skips
     * its request logging.
     */
    public Context context;

    /**
     * tracker
     */
    public final RequestTracker requestTracker = new RequestTracker();

    /**
     * Volatile because loader and view callbacks can arrive on other threads than destroy; once
     * true, every on* callback and showAd stop early.
     */
    public volatile boolean destroyed;

    /**
     * ads api
     */
    public AdData request;
    /**
     * Fetched from ProviderRegistry in startLoad only when still null, so it is reused across
     * loads; BannerAd clears it on destroy.
     */
    public AdLoader loader;

    public String placementId;
    /**
     * Regenerated on every startLoad; goes into the request and is the id used for render,
     * interaction and parameter reports.
     */
    public String requestId;
    public String sessionId;

    /**
     * Stays -1 until a banner click supplies a value; it is sent with the shown-action report.
     */
    public int price = -1;

    public int style;

    /**
     * ad type
     */
    public abstract AdConstants.AdType getAdType();

    public Context getContext() {
        return context;
    }

    /**
     * Produces the JSON attached to check-stage error reports, holding the placement id and
     * getAdType().ordinal(). placementId is only assigned in startLoad, so reports raised before
     * that carry whatever value it held then.
     */
    public String buildParamsJson() {
        JSONObject extend = new JSONObject();
        JsonUtils.put(extend, "pid", placementId);
        JsonUtils.put(extend, "adt", getAdType().ordinal());
        return extend.toString();
    }

    public final RequestTracker getTracker() {
        return requestTracker;
    }

    /**
     * The listener is stored before the null check, so a later loadAd can still report failure
     * 20033 through it; with null params the size creation and config caching are skipped.
     */
    public AdBase(Context context, final JadPlacementParams placementParams, final AdListener listener) {
        this.placementParams = placementParams;
        // Only the application context is held strongly, so passing an Activity here does not
        // retain it.
        this.context = context != null ? context.getApplicationContext() : AppContextHolder.getContext();
        this.contextRef = new WeakReference<>(context);

        this.listener = listener;
        if (placementParams == null) {
            Logger.warn("error input  parameter JadPlacementParams ! please check");
            return;
        }

        createAdSize(placementParams.f());

        //保存广告位信息到缓存
        AdConfigCache.saveDefaultAdInfo(placementParams);
    }

    /**
     * Every failure below goes through onLoadFailed, which posts to the main thread, so the
     * listener hears of it on the main thread whichever thread called loadAd. The null-params
     * check must stay first because every later step dereferences placementParams.
     */
    public final void loadAd() {
        //校验参数，不能为空
        if (placementParams == null) {
            onLoadFailed(20033, "params is null");
            AdErrorReporter.reportError(AdErrorReporter.DEFAULT_ID, AdErrorReporter.STAGE_CHECK, 20033, buildParamsJson());
            return;
        }

        //校验尺寸异常
        if (placementParams.h() > 400) {
            Logger.warn("⚠️传入的尺寸为（" + placementParams.h() + "，" + placementParams.b() + ")，" + " 请检查传入尺寸的单位是否为dp！");
        }

        //校验请求错误，如果已建立请求错误，不能开启请求
        if (checkRequestError(placementParams)) return;

        //保存请求开始时间
        placementParams.j(System.currentTimeMillis());

        //打印OAID
        CustomController customController = SdkInitializer.getCustomController();
        // A missing controller only logs; the OAID/IMEI checks are skipped and loading continues.
        if (null == customController) {
            Logger.warn("JadCustomController can not be null !");
        } else {

            //检验OAID
            String oaid = customController.getOaid();
            if (TextUtils.isEmpty(oaid)) {
                Logger.warn("oaid can not be null !");
                Logger.info("⚠️ oaid获取不正常，请注意实现oaid接口");
            } else {
                Logger.info("✅ oaid获取正常");
            }

            //检验IMEI
            boolean imeiLimit = customController.isImeiOptional();
            String imei = customController.getImei();
            if (!imeiLimit && TextUtils.isEmpty(imei)) {//未限制IMEI，也没有能正常获取IMEI
                Logger.warn("imei can not be null !");
                Logger.info("⚠️ imei获取不正常，请注意实现imei接口");
            } else {
                Logger.info("✅ imei获取正常");
            }

            //OAID和IMEI检验,
            if (TextUtils.isEmpty(oaid)) {//未获取到OAID
                if (!imeiLimit) {//未限制IMEI权限
                    if (TextUtils.isEmpty(imei)) {//未获取到IMEI
                        onLoadFailed(20045, "oaid or imei is not set!");
                        return;
                    }
                }
            }
        }

        //开始具体流程，放在实现了广告类型的方法中
        try {
            // Exceptions thrown inside startLoad are caught inside the runnable; the outer catch
            // covers a failure to post it. Both become load failure 20029 plus a runtime report.
            HandlerUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        startLoad();
                    } catch (Throwable e) {
                        onLoadFailed(20029, e.getMessage());
                        AdErrorReporter.reportError(AdErrorReporter.DEFAULT_ID, AdErrorReporter.STAGE_RUNTIME, 20029, e.getMessage());
                        Logger.warn("loadAdInner error :" + e.getMessage());
                    }
                }
            });
        } catch (Throwable e) {
            onLoadFailed(20029, e.getMessage());
            AdErrorReporter.reportError(AdErrorReporter.DEFAULT_ID, AdErrorReporter.STAGE_RUNTIME, 20029, e.getMessage());
            Logger.warn("loadAd error :" + e.getMessage());
        }
    }

    /**
     * Runs on the main thread, posted by loadAd.
     */
    private void startLoad() {
        //check params;
        //检查参数
        if (placementParams == null) {
            onLoadFailed(20033, "params is null");
            AdErrorReporter.reportError(AdErrorReporter.DEFAULT_ID, AdErrorReporter.STAGE_CHECK, 20033, buildParamsJson());
            return;
        }
        //检查广告位
        placementId = placementParams.d();
        if (TextUtils.isEmpty(placementId)) {
            onLoadFailed(20011, "placement id is null");
            AdErrorReporter.reportError(AdErrorReporter.DEFAULT_ID, AdErrorReporter.STAGE_CHECK, 20011, buildParamsJson());
            return;
        }


        Logger.info("================= Start ============== ");

        //检查网络和状态是否正常
        AdError errorCheck = checkAdState();
        if (null != errorCheck) {
            AdErrorReporter.reportError(AdErrorReporter.DEFAULT_ID, AdErrorReporter.STAGE_CHECK, errorCheck.getCode(), buildParamsJson());
            onLoadFailed(errorCheck.getCode(), errorCheck.getMessage());
            return;
        }


        requestId = UuidUtil.randomId();

        //请求api
        request = new AdData.AdRequestBuilder().setAppId(SdkInitializer.getAppId())
                .setPlacementId(placementId)
                .setSize(placementParams.h(), placementParams.b())
                .setRefreshInterval(placementParams.e())
                .setRequestMode(placementParams.i())
                .setAdType(getAdType())
                .setRequestId(requestId)//广告请求id
                .setCloseHidden(placementParams.c())
                .setDeepLinkEnabled(placementParams.a())
                .build();

        // Keeps the request's trace id on the instance.
        sessionId = request.getTraceId();

        // Attaches the status cached for this placement id before the request is sent.
        request.setAdStatus(AdConfigCache.getAdStatus(placementId));

        //获取loader
        if (null == loader) loader = ProviderRegistry.getProvider().getRequester();
        loadAdImpl(getContext(), request);
    }

    public abstract void loadAdImpl(Context context, AdData adData);

    /**
     * Returns the first failing condition as an AdError, or null when loading may proceed.
     */
    private AdError checkAdState() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            return AdErrors.create(20020, "Network is not available,please check network");
        }
        if (destroyed) {
            return AdErrors.create(20022, "This ad object has been destroyed ");
        }
        return null;
    }

    /**
     * Posted runnables are not cancelled; those queued by on* methods still run, but they find
     * listener null and notify nothing.
     */
    public void destroy() {
        destroyed = true;
        this.listener = null;
        this.context = null;
    }

    /**
     * 开始渲染
     */
    public void renderAd() {
        // Any throwable from renderAdInner becomes render failure 20032 and a report keyed by
        // request.getTraceId(), so renderAd is only valid after startLoad has built request.
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    renderAdInner(getContext());
                } catch (Throwable throwable) {
                    //渲染出错
                    Logger.error("render ad error", throwable.getMessage());
                    onRenderFailed(20032, throwable.getMessage());
                    AdErrorReporter.reportError(request.getTraceId(), AdErrorReporter.STAGE_RENDER, 20032, throwable.getMessage());
                }
            }
        });
    }

    /**
     * 渲染具体内容
     *
     * @param context
     */
    public abstract void renderAdInner(Context context) throws Throwable;

    /**
     * Asks ErrorCodeHelper for a status derived from placementParams.g() and whether that status
     * blocks this placement id. If it does, the status is mapped to an error code that is both
     * notified and reported before true is returned.
     */
    private boolean checkRequestError(JadPlacementParams placementParams) {
        int errorCode = ErrorCodeHelper.getInstance().getStatus(false, placementParams.g());
        boolean blocked = ErrorCodeHelper.getInstance().isError(errorCode, placementParams.d());
        if (blocked) {
            onLoadFailed(ErrorCodeHelper.getInstance().getErrorCode(errorCode), "request error");
            AdErrorReporter.reportError(AdErrorReporter.DEFAULT_ID, AdErrorReporter.STAGE_RUNTIME, ErrorCodeHelper.getInstance().getErrorCode(errorCode), "request error");
        }
        return blocked;
    }

    /**
     * Static entry point to the private showAd; showAdInActivity reaches it through this method.
     */
    public static void callShowAd(AdBase adBase, Context context, ViewGroup adContainer) {
        adBase.showAd(context, adContainer);
    }

    /**
     * notify ad load success
     */
    private void notifyLoadSuccess() {
        AdListener listenerTmp = listener;
        if (null != listenerTmp) listenerTmp.onAdLoadSuccess();
    }


    /**
     * notify ad load failed
     * 加载失败
     *
     * @param errorCode
     * @param errorMsg
     */
    private void reportLoadFailure(int errorCode, String errorMsg) {
        if (null != listener) {
            if (null != request && null != context) {
                String url = RequestUtils.getRequestUrl(ConfigManager.getConfig(), request.getPlacementId());
                byte[] bs = RequestUtils.buildAdDataParams(context.getApplicationContext(), request, requestId);
                if (null != bs) {
                    Logger.warn("curl -v -H 'content-type:application/x-www-form-urlencoded' '" + url + "' -X POST -d '" + new String(bs) + "'");
                }
            }
            listener.onAdLoadFailed(errorCode, TextUtils.isEmpty(errorMsg) ? "ad load failed!" : errorMsg);
        }
    }

    /**
     * notify ad render success
     * 渲染成功
     */
    private void handleRenderSuccess(View adView) {
        // Off the main thread this only logs a warning and still continues.
        if (Looper.getMainLooper() != Looper.myLooper())
            Logger.warn("seven_back===thread error!!");
        AdListener listenerTmp = this.listener;
        if (null == listenerTmp) return;
        if (null == adView) {
            listenerTmp.onAdRenderFailed(20023, "ad view is null");
            return;
        }

        // Detaches the view from any current parent, because Android refuses to add a view that
        // already has a parent when the app puts it into its own container.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        listenerTmp.onAdRenderSuccess(adView);
    }

    /**
     * notify ad render failed
     * 渲染失败
     *
     * @param errorCode
     * @param errorMsg
     */
    public void notifyRenderFailed(int errorCode, String errorMsg) {
        if (null != listener)
            listener.onAdRenderFailed(errorCode, TextUtils.isEmpty(errorMsg) ? "ad render failed!" : errorMsg);
    }

    /**
     * notify ad exposure
     * 曝光
     */
    public void notifyExposure() {
        AdListener listenerTemp = listener;
        if (null != listenerTemp) listenerTemp.onAdExposure();
    }

    /**
     * notify ad clicked
     * 点击
     */
    public void notifyClicked() {
        AdListener listenerTemp = listener;
        if (null != listenerTemp) listenerTemp.onAdClicked();
    }

    /**
     * notify ad close
     * 关闭
     */
    public void notifyDismissed() {
        AdListener listenerTemp = listener;
        if (null != listenerTemp) listenerTemp.onAdDismissed();
        // Clearing the listener after close means no further events reach the app from this
        // instance.
        this.listener = null;
    }

    /**
     * Each on* method follows this pattern: ignore the event when destroyed, log it, and post the
     * listener call to the main thread.
     */
    public void onLoadSuccess() {
        if (destroyed) return;
        Logger.info("[AdCallback] load success, placementId: " + placementId);
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyLoadSuccess();
            }
        });
    }

    public void onLoadFailed(int code, String msg) {
        if (destroyed) return;
        Logger.info("[AdCallback] load failed, placementId:" + placementId + ", " + code + ", " + msg);
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                reportLoadFailure(code, msg);
            }
        });
    }

    public void onRenderSuccess(final View adView) {
        if (destroyed) return;
        Logger.info("[AdCallback] render success, placementId: " + placementId);
        // The render report is made synchronously on the calling thread, before the post, so it is
        // sent even if the listener is gone by the time the runnable runs.
        reportRenderSuccess();
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                handleRenderSuccess(adView);
            }
        });
    }

    public void onRenderFailed(final int code, final String msg) {
        if (destroyed) return;
        Logger.info("[AdCallback] render failed,  placementId:" + placementId + ",  " + code + ", " + msg);
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyRenderFailed(code, msg);
            }
        });
    }

    public void onExposure() {
        if (destroyed) return;
        Logger.info("[AdCallback] exposure, placementId: " + placementId);
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyExposure();
            }
        });
    }

    public void onClicked() {
        if (destroyed) return;
        Logger.info("[AdCallback] clicked, placementId: " + placementId);
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyClicked();
            }
        });
    }

    public void onClose() {
        if (destroyed) return;
        Logger.info("[AdCallback] close, placementId: " + placementId);
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyDismissed();
            }
        });
    }

    /**
     * Render duration is render time minus request start time; for example, start 1000 and render
     * 1350 report 350 ms. Needs request to be non-null.
     */
    public void reportRenderSuccess() {
        request.setRenderTime(System.currentTimeMillis());
        long renderDuration = request.getRenderTime() - request.getStartTime();
        AdErrorReporter.reportRender(requestId, request.getPlacementId(), AdConstants.AdPlatform.AN, getAdType(), request.getRequestMode(), 1, renderDuration, 1);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * A destroyed instance and a throwing showAdImpl both end in onClose. When destroyed, onClose
     * itself returns early, so only the log appears. Failures from showAdImpl are also reported as
     * 20030.
     */
    private void showAd(final Context context, final ViewGroup adContainer) {
        if (destroyed) {
            Logger.warn("当前广告实例已经销毁，请重新创建");
            onClose();
            return;
        }
        try {
            showAdImpl(context, adContainer);
        } catch (Throwable e) {
            Logger.warn("error for show ad: " + e.getMessage());
            onClose();
            AdErrorReporter.reportError(AdErrorReporter.DEFAULT_ID, AdErrorReporter.STAGE_RUNTIME, 20030, e.getMessage());
        }
    }

    public abstract void showAdImpl(Context context, ViewGroup adContainer) throws Throwable;

    /**
     * Passes a null container, so showAdImpl implementations must accept null here.
     */
    public final void showAdInActivity(final Activity activity) {
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdBase.callShowAd(AdBase.this, activity, null);
            }
        });
    }

    /**
     * The base returns null; the constructor calls it with placementParams.f() and ignores the
     * result.
     */
    public AdSizeInfo createAdSize(float width) {
        return null;
    }
}
