/*
 * Handles the HTTP result of a loadAd request. Transport failures, non-200 statuses, missing or
 * empty bodies, non-zero gateway codes and parse errors each become an onLoadError call plus fail
 * and cost reports. On success it stamps the AdData's loaded time, reports the result through the
 * NativeAdLoader and posts a ResultRunnable to the main thread, which reads this object's listener
 * and data after the request has finished.
 */
package ads.loader;

import android.text.TextUtils;

import app.ad.util.HandlerUtil;

import http.HttpRequest;
import http.HttpResponse;

import report.AdErrorReporter;
import constant.AdConstants;
import data.AdData;
import model.AdResponse;

import java.io.IOException;

import org.json.JSONException;

/**
 * HTTP callback for the loadAd path. It holds everything needed to report the result once the
 * response arrives. Fields are public because ResultRunnable reads listener and data.
 */
public class LoadCallback implements HttpRequest.Callback {

    public final NativeAdLoader loader;
    public final long startTimestamp;
    public final AdLoader.AdLoadListener listener;
    public final String slotId;
    public final AdData data;
    public final AdConstants.AdType adType;

    public LoadCallback(NativeAdLoader loader, long startTimestamp, AdLoader.AdLoadListener listener, String slotId, AdData data, AdConstants.AdType adType) {
        this.loader = loader;
        this.startTimestamp = startTimestamp;
        this.listener = listener;
        this.slotId = slotId;
        this.data = data;
        this.adType = adType;
    }

    @Override
    public void onFailure(int code, String message) {
        listener.onLoadError(code, message);
        long costTime = System.currentTimeMillis() - startTimestamp;
        AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_COST, code, "" + costTime, data.getApi());
        AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_FAIL, code, message, data.getApi());
    }

    @Override
    public void onResponse(HttpResponse response) {
        // Elapsed time is measured once on entry, so every branch reports the same cost; for
        // example, a start at 1000 ms and a response at 1350 ms gives "350".
        long costTime = System.currentTimeMillis() - startTimestamp;
        String errorBody = "";
        AdResponse adResponse = null;
        try {
            // For a non-200 status the body is read only to attach it to the fail report, and here
            // the fail event is reported before the cost event, the reverse of onFailure.
            if (response.code() != 200) {
                listener.onLoadError(response.code(), "error code: " + response.code());
                errorBody = response.body() != null ? response.body().string() : "";
                AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_FAIL, response.code(), errorBody, data.getApi());
                AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_COST, response.code(), "" + costTime, data.getApi());
                return;
            }
            // A missing body (20062) and an empty body (20063) report only a fail event, with no
            // cost event.
            if (response.body() == null) {
                listener.onLoadError(20062, "gw response body is null");
                AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_FAIL, 20062, "gw response body is null", data.getApi());
                return;
            }
            String responseBody = response.body().string();
            if (TextUtils.isEmpty(responseBody)) {
                listener.onLoadError(20063, "gw response data is null");
                AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_FAIL, 20063, "gw response data is null", data.getApi());
                return;
            }

            adResponse = AdResponse.parse(responseBody);
            // A cost event is reported for every parsed response, using the gateway code rather
            // than the HTTP status, so a non-zero code still produces a cost report before it
            // fails the load.
            AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_COST, adResponse.getCode(), "" + costTime, data.getApi());
            if (adResponse.getCode() != 0) {
                listener.onLoadError(adResponse.getCode(), adResponse.getMessage());
                AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_FAIL, adResponse.getCode(), adResponse.getMessage(), data.getApi());
                return;
            }
            //加载成功
            data.setLoadedTime(System.currentTimeMillis());
            // The load duration comes from the AdData's getLoadTime and getStartTime rather than
            // from startTimestamp, and it is reported with request type 1.
            long time = data.getLoadTime() - data.getStartTime();
            loader.reportResult(slotId, data.getRequestId(), adType, data.getApi(), 1, time);
            // Only the success callback is moved to the main thread; the onLoadError calls in this
            // method run on whatever thread invokes this callback.
            HandlerUtil.runOnMainThread(new ResultRunnable(this, adResponse));
        } catch (JSONException e) {
            // A JSON parse error reports cost with code -900 and fails with 20065, an IO error
            // reports cost with -900 and fails with 20064, and any other exception uses 20056 for
            // both events.
            listener.onLoadError(20065, e.getMessage());
            AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_COST, -900, "" + costTime, data.getApi());
            AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_FAIL, 20065, e.getMessage(), data.getApi());
        } catch (IOException e) {
            listener.onLoadError(20064, e.getMessage());
            AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_COST, -900, "" + costTime, data.getApi());
            AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_FAIL, 20064, e.getMessage(), data.getApi());
        } catch (Exception e) {
            listener.onLoadError(20056, e.getMessage());
            AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_COST, 20056, "" + costTime, data.getApi());
            AdErrorReporter.reportEvent(slotId, AdErrorReporter.TYPE_FAIL, 20056, e.getMessage(), data.getApi());
        }
    }
}
