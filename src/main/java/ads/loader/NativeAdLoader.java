/*
 * Builds ad requests to a gateway URL taken from the current AdConfig, sends them and reports each
 * stage. loadAd posts AdData and passes the response to a LoadCallback. loadNativeAd posts
 * AdProduct data and handles the response inline, wrapping a successful AdResponse in a banner,
 * splash, feed or interstitial ad object. Both paths read the config and stop with 20007 when no
 * URL is built; otherwise they report a load event, then execute the request. An exception while
 * preparing the request becomes error 20067. Success ends in reportResult with request type 1 for
 * loadAd and 2 for loadNativeAd.
 */
package ads.loader;

import android.content.Context;
import android.text.TextUtils;

import app.ad.util.AppContextHolder;
import app.ad.util.HandlerUtil;
import app.ad.util.HttpHeaders;
import app.ad.util.JsonUtils;
import app.ad.util.Logger;
import app.config.ConfigManager;

import ad.click.BannerAd;
import ad.click.FeedAd;
import ad.click.InterstitialAd;
import ad.click.SplashAd;

import http.Headers;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;
import http.RequestBody;
import http.RequestUtils;

import report.AdErrorReporter;
import constant.AdConstants;
import nativead.NativeAdBase;
import nativead.NativeAdListener;
import data.AdData;
import model.AdConfig;
import model.AdResponse;
import product.AdProduct;
import error.AdErrors;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdLoader implements AdLoader {
    /**
     * Holder class: the JVM creates the instance the first time the holder is touched, which
     * happens through getInstance, and the same object is returned on every call after that.
     */
    public static class RequesterHolder {
        public static NativeAdLoader instance = new NativeAdLoader();
    }

    public static NativeAdLoader getInstance() {
        return RequesterHolder.instance;
    }

    @Override
    public void loadAd(Context context, AdData adData, AdLoadListener loadListener, AdConstants.AdType adType) {
        // slotId is the placement id; it goes into the request params, the callback and every
        // report this method makes.
        String slotId = "";
        if (adData != null) {
            slotId = adData.getPlacementId();
        }
        try {
            AdConfig config = getConfig();
            String reqUrl = RequestUtils.getRequestUrl(config, adData.getRequestId());
            // An empty URL fails at once with 20007 and reports the request id and the ad type
            // ordinal as a JSON string; no request is sent.
            if (TextUtils.isEmpty(reqUrl)) {
                loadListener.onLoadError(getUrlErrorCode(), "url is null");
                AdErrorReporter.reportError(slotId, AdErrorReporter.TYPE_ERROR, getUrlErrorCode(), buildRequestParams(adData.getRequestId(), adType));
                return;
            }
            byte[] postParam = RequestUtils.buildAdDataParams(context.getApplicationContext(), adData, slotId);
            RequestBody requestBody = new RequestBody(postParam);

            Headers headers = HttpHeaders.buildHeaders();
            // startTimestamp is taken just before the request is built and is handed to
            // LoadCallback, which measures the cost time from it.
            long startTimestamp = System.currentTimeMillis();
            HttpRequest.Builder builder = HttpClient.newRequest();
            builder.url(reqUrl);
            builder.body(requestBody);
            builder.headers(headers);
            // The config timeout is narrowed to int and used as both the connect and the read
            // timeout.
            builder.connectTimeout((int) config.getTimeout());
            builder.readTimeout((int) config.getTimeout());
            builder.callback(new LoadCallback(this, startTimestamp, loadListener, slotId, adData, adType));
            // startLoadTS is the delay from the AdData's start time until sending, and reportLoad
            // goes out before execute with request type 1.
            long startLoadTS = System.currentTimeMillis() - adData.getStartTime();
            reportLoad(slotId, adData.getRequestId(), adData.getAdType(), adData.getApi(), adData.getSlotHeight(), adData.getSlotWidth(), 1, startLoadTS);
            builder.execute();
        } catch (Exception e) {
            // Any exception while building or starting the request is reported as a TYPE_FAIL
            // error with code 20067 and the exception message.
            loadListener.onLoadError(getLoadErrorCode(), e.getMessage());
            AdErrorReporter.reportError(slotId, AdErrorReporter.TYPE_FAIL, getLoadErrorCode(), e.getMessage());
        }
    }

    @Override
    public void loadNativeAd(final Context context, final AdProduct product, final NativeAdListener listener, final String slotId, final AdConstants.AdType adType) {
        try {
            final Context appContext;
            // When the caller passes no context, the app-wide context from AppContextHolder is
            // used instead.
            if (context != null) {
                appContext = context.getApplicationContext();
            } else {
                appContext = AppContextHolder.getContext();
            }

            AdConfig config = getConfig();
            String reqUrl = RequestUtils.getRequestUrl(config, product.getRequestId());
            if (TextUtils.isEmpty(reqUrl)) {
                listener.nativeAdDidFail(null, AdErrors.create(getUrlErrorCode(), "url is null"));
                AdErrorReporter.reportError(slotId, AdErrorReporter.TYPE_ERROR, getUrlErrorCode(), buildRequestParams(product.getRequestId(), adType));
                return;
            }

            // postParam and startTimestamp are final so the anonymous callback can use them;
            // postParam is logged as a curl command when the gateway rejects the request.
            final byte[] postParam = RequestUtils.buildProductParams(appContext, product, slotId);
            final long startTimestamp = System.currentTimeMillis();
            RequestBody requestBody = new RequestBody(postParam);

            Headers headers = HttpHeaders.buildHeaders();
            HttpRequest.Builder builder = HttpClient.newRequest();
            builder.url(reqUrl);
            builder.body(requestBody);
            builder.headers(headers);
            builder.connectTimeout((int) config.getTimeout());
            builder.readTimeout((int) config.getTimeout());
            // Same response handling as LoadCallback, except errors become AdErrors passed to
            // nativeAdDidFail with a null ad, the catch blocks report the fail event before the
            // cost event, and each catch uses its own code for the cost event instead of -900.
            builder.callback(new HttpRequest.Callback() {
                    @Override
                    public void onFailure(int code, String message) {
                        listener.nativeAdDidFail(null, AdErrors.create(code, message));
                        long costTime = System.currentTimeMillis() - startTimestamp;
                        AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_COST, code, "" + costTime, product.getApi());
                        AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_FAIL, code, message, product.getApi());
                    }

                    @Override
                    public void onResponse(HttpResponse response) {
                        long costTime = System.currentTimeMillis() - startTimestamp;
                        try {
                            if (response.code() != 200) {
                                listener.nativeAdDidFail(null, AdErrors.create(response.code(), "error code: " + response.code()));

                                // The posted bytes are decoded with the platform default charset
                                // and logged as a curl command that repeats the same POST.
                                if (postParam != null) {
                                    String postStr = new String(postParam);
                                    Logger.d("curl -v -H 'content-type:application/x-www-form-urlencoded' '" + reqUrl + "' -X POST -d '" + postStr + "'");
                                }

                                String errorBody = response.body() != null ? response.body().string() : "";
                                AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_FAIL, response.code(), errorBody, product.getApi());
                                AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_COST, response.code(), "" + costTime, product.getApi());
                                return;
                            }
                            if (response.body() == null) {
                                listener.nativeAdDidFail(null, AdErrors.create(20062, "gw response body is null"));
                                AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_FAIL, 20062, "gw response body is null", product.getApi());
                                return;
                            }
                            String data = response.body().string();
                            if (TextUtils.isEmpty(data)) {
                                listener.nativeAdDidFail(null, AdErrors.create(20063, "gw response data is null"));
                                AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_FAIL, 20063, "gw response data is null", product.getApi());
                                return;
                            }

                            AdResponse adResponse = AdResponse.parse(data);
                            // The cost event carries the gateway code, so it is reported whether
                            // or not that code is 0.
                            AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_COST, adResponse.getCode(), "" + costTime, product.getApi());
                            if (adResponse.getCode() != 0) {
                                listener.nativeAdDidFail(null, AdErrors.create(adResponse.getCode(), adResponse.getMessage()));

                                if (postParam != null) {
                                    String postStr = new String(postParam);
                                    Logger.d("curl -v -H 'content-type:application/x-www-form-urlencoded' '" + reqUrl + "' -X POST -d '" + postStr + "'");
                                }

                                AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_FAIL, adResponse.getCode(), adResponse.getMessage(), product.getApi());
                                return;
                            }

                            //组装广告数据输出
                            NativeAdBase ad = null;
                            // Other types leave ad null, and nativeAdDidLoad still receives
                            // null.
                            switch (adType) {
                                case BANNER:
                                    ad = new BannerAd(adResponse, product, slotId);
                                    break;
                                case SPLASH:
                                    ad = new SplashAd(adResponse, product, slotId);
                                    break;
                                case FEED:
                                    ad = new FeedAd(adResponse, product, slotId);
                                    break;
                                case INTERSTITIAL:
                                    ad = new InterstitialAd(adResponse, product, slotId);
                                    break;
                                default:
                                    break;
                            }

                            final NativeAdBase loadedAd = ad;
                            // Only the loaded ad is delivered on the main thread; every
                            // nativeAdDidFail call in this method runs on the callback's own
                            // thread.
                            HandlerUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.nativeAdDidLoad(loadedAd);
                                }
                            });

                            //加载成功
                            product.setLoadedTime(System.currentTimeMillis());
                            // The duration runs from the product's request time to its load time
                            // and is reported with request type 2.
                            long time = product.getLoadTime() - product.getRequestTime();
                            reportResult(slotId, product.getRequestId(), adType, product.getApi(), 2, time);
                        } catch (JSONException e) {
                            listener.nativeAdDidFail(null, AdErrors.create(20065, e.getMessage()));
                            AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_FAIL, 20065, e.getMessage(), product.getApi());
                            AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_COST, 20065, "" + costTime, product.getApi());
                        } catch (IOException e) {
                            listener.nativeAdDidFail(null, AdErrors.create(20064, e.getMessage()));
                            AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_FAIL, 20064, e.getMessage(), product.getApi());
                            AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_COST, 20064, "" + costTime, product.getApi());
                        } catch (Exception e) {
                            listener.nativeAdDidFail(null, AdErrors.create(20056, e.getMessage()));
                            AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_FAIL, 20056, e.getMessage(), product.getApi());
                            AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_COST, 20056, "" + costTime, product.getApi());
                        }
                    }
                });

            // reportLoad takes the ad type from product.getType() through AdConstants.fromValue,
            // not from the adType argument, and uses the product's height and width.
            long startLoadTS = System.currentTimeMillis() - product.getRequestTime();
            reportLoad(slotId, product.getRequestId(), AdConstants.fromValue(product.getType()), product.getApi(), product.getAdHeight(), product.getAdWidth(), 2, startLoadTS);
            builder.execute();
        } catch (Exception e) {
            listener.nativeAdDidFail(null, AdErrors.create(getLoadErrorCode(), e.getMessage()));
            AdErrorReporter.reportError(slotId, AdErrorReporter.TYPE_FAIL, getLoadErrorCode(), e.getMessage());
        }
    }

    //加载广告位时上报错误
    public String buildRequestParams(String requestId, AdConstants.AdType adType) {
        // "pid" holds the request id. "adt" is the enum ordinal, so it shifts if AdType is reordered.
        JSONObject jsonObj = new JSONObject();
        JsonUtils.put(jsonObj, "pid", requestId);
        JsonUtils.put(jsonObj, "adt", adType.ordinal());
        return jsonObj.toString();
    }

    public void reportFail(String requestId, int adStatus, String placementId, AdConstants.AdType adType, int height, int width) {
        // Always reported with the fixed code -700 under platform AN.
        AdErrorReporter.reportFail(requestId, AdErrorReporter.TYPE_ERROR, -700, adStatus, placementId, AdConstants.AdPlatform.AN, adType, height, width, AdSizeMapper.map(adType, placementId, width, height));
    }

    /**
     * Reports a sent request under platform AN; reqType is 1 from loadAd and 2 from loadNativeAd,
     * and time is the delay from the ad's start or request time until sending.
     */
    public void reportLoad(String slotId, String requestId, AdConstants.AdType adType, int api, int height, int width, int reqType, long time) {
        AdErrorReporter.reportRequest(slotId, requestId, AdConstants.AdPlatform.AN, adType, api, height, width, AdSizeMapper.map(adType, requestId, width, height), reqType, time);
    }

    /**
     * Reports a finished load under platform AN, always passing 0 as the last argument.
     */
    public void reportResult(String slotId, String requestId, AdConstants.AdType adType, int api, int reqType, long time) {
        AdErrorReporter.reportLoaded(slotId, requestId, AdConstants.AdPlatform.AN, adType, api, reqType, time, 0);
    }


    private AdConfig getConfig() {
        return ConfigManager.getConfig();
    }

    /**
     * Code reported when preparing or starting a request throws.
     */
    private int getLoadErrorCode() {
        return 20067;
    }

    /**
     * Code reported when RequestUtils builds no request URL.
     */
    private int getUrlErrorCode() {
        return 20007;
    }
}
