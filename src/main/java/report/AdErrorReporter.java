/*
 * Each public report method only fixes an event name and forwards its parameters to send in
 * declaration order. send turns them into a positional JSON array, so the receiver reads arguments
 * by position, and reordering a method's parameters changes what is sent. The event names
 * reportParamError and reportAction each have two overloads with different argument lists under
 * the same name. send reads the config on every call, so a changed log URL applies from the next
 * event on.
 */
package report;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import ad.core.SdkInitializer;
import app.ad.util.HttpHeaders;
import app.ad.util.JsonUtils;
import app.ad.util.Logger;
import app.config.ConfigManager;
import constant.AdConstants;
import http.HttpClient;
import http.RequestBody;
import model.AdConfig;

/**
 * Sends the SDK's report events. Each call is one JSON event {"event","args","appId","sdk","ts"},
 * its arguments in order, POSTed to the log URL of the current config off the calling thread.
 */
public class AdErrorReporter {

    public static final String DEFAULT_ID = "";
    public static final int DEFAULT_TYPE = 0;
    public static final String category = "lifecycle";
    public static final int type = 1;
    public static final int errorType = 2;

    public static final int STAGE_CHECK = 1;
    public static final int STAGE_RENDER = 2;
    public static final int STAGE_RUNTIME = 3;

    public static final int TYPE_COST = 1;
    public static final int TYPE_FAIL = 2;
    public static final int TYPE_ERROR = 3;

    public static final int EVENT_PARAM_ERROR = 1;
    public static final int EVENT_REQUEST_FAIL = 2;

    /**
     * The parameter named type shadows the static field type, so the caller's value is sent, not
     * 1. The same holds in reportFail.
     */
    public static void report(String id, int type, int code, String message) {
        send("report", id, type, code, message);
    }

    public static void reportError(String id, int stage, int code, String message) {
        send("reportError", id, stage, code, message);
    }

    public static void reportEvent(String slotId, int type, int code, String message, int api) {
        send("reportEvent", slotId, type, code, message, api);
    }

    public static void reportRequestError(String requestId, int event, int code, String message) {
        send("reportRequestError", requestId, event, code, message);
    }

    public static void reportParamError(String requestId, int event, int code, String message, int extra) {
        send("reportParamError", requestId, event, code, message, extra);
    }

    /**
     * Under the same event name as the five-argument overload, this one sends ten arguments:
     * requestMode, placementId, platform and adType come between code and the sizes. Any receiver
     * must tell the two apart by length.
     */
    public static void reportParamError(String requestId, int stage, int code, int requestMode, String placementId,
                                        AdConstants.AdPlatform platform, AdConstants.AdType adType, int height, int width, int style) {
        send("reportParamError", requestId, stage, code, requestMode, placementId, platform, adType, height, width, style);
    }

    public static void reportInitCost(long cost) {
        send("reportInitCost", cost);
    }

    /**
     * platform and adType go out as their constant names, taken through Enum.name() in send.
     */
    public static void reportRender(String requestId, String placementId, AdConstants.AdPlatform platform, AdConstants.AdType adType,
                                    int requestMode, int reqType, long duration, int result) {
        send("reportRender", requestId, placementId, platform, adType, requestMode, reqType, duration, result);
    }

    public static void reportInteraction(String requestId, String placementId, AdConstants.AdPlatform platform, AdConstants.AdType adType,
                                         int style, int requestMode, int reqType, int clickType, long duration, long durationFromLoad,
                                         int viewState, int visiblePercent, int exposure) {
        send("reportInteraction", requestId, placementId, platform, adType, style, requestMode, reqType, clickType, duration,
                durationFromLoad, viewState, visiblePercent, exposure);
    }

    public static void reportAction(String requestId, String placementId, AdConstants.AdPlatform platform, AdConstants.AdType adType,
                                    int style, AdConstants.AdAction action, int requestMode, int reqType, int price,
                                    long duration, long durationFromLoad, long durationFromClick, int viewState, int visiblePercent) {
        send("reportAction", requestId, placementId, platform, adType, style, action, requestMode, reqType, price, duration,
                durationFromLoad, durationFromClick, viewState, visiblePercent);
    }

    /**
     * Shares its event name with the overload above, but sends a size map as a nested object.
     * Where the other sends requestMode, price and durationFromClick, this one sends adStatus,
     * clickType and durationFromRender.
     */
    public static void reportAction(String slotId, String name, AdConstants.AdPlatform platform, AdConstants.AdType adType,
                                    Map<String, String> size, AdConstants.AdAction action, int adStatus, int reqType, int clickType,
                                    long duration, long durationFromLoad, long durationFromRender, int viewState, int visiblePercent) {
        send("reportAction", slotId, name, platform, adType, size, action, adStatus, reqType, clickType, duration,
                durationFromLoad, durationFromRender, viewState, visiblePercent);
    }

    /**
     * size becomes a JSON object inside args, for example {"w":"320"} for a one-entry map.
     */
    public static void reportShow(String slotId, String name, AdConstants.AdPlatform platform, AdConstants.AdType adType,
                                  Map<String, String> size, int adStatus, int reqType, int hitCache, long duration,
                                  long durationFromLoad, int viewState, int visiblePercent, int exposure) {
        send("reportShow", slotId, name, platform, adType, size, adStatus, reqType, hitCache, duration, durationFromLoad,
                viewState, visiblePercent, exposure);
    }

    public static void reportFail(String requestId, int type, int code, int adStatus, String placementId, AdConstants.AdPlatform platform,
                                  AdConstants.AdType adType, int height, int width, Map<String, String> size) {
        send("reportFail", requestId, type, code, adStatus, placementId, platform, adType, height, width, size);
    }

    public static void reportRequest(String slotId, String requestId, AdConstants.AdPlatform platform, AdConstants.AdType adType,
                                     int api, int height, int width, Map<String, String> size, int reqType, long time) {
        send("reportRequest", slotId, requestId, platform, adType, api, height, width, size, reqType, time);
    }

    public static void reportLoaded(String slotId, String requestId, AdConstants.AdPlatform platform, AdConstants.AdType adType,
                                    int api, int reqType, long time, int cache) {
        send("reportLoaded", slotId, requestId, platform, adType, api, reqType, time, cache);
    }

    /**
     * Sends one event. Nothing is sent when the config has no log URL.
     */
    public static void send(String event, Object... args) {
        // getConfig's result is dereferenced without a check, so a config must exist before any
        // report is made.
        AdConfig config = ConfigManager.getConfig();
        // A missing log config is handled like an empty URL.
        String url = config.getLogConfig() == null ? null : config.getLogConfig().getUrl();
        // TextUtils.isEmpty covers both null and empty, and either one turns reporting off before
        // any argument is serialized.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        JSONArray array = new JSONArray();
        // For example, send("reportFail", "r1", 2, null) yields "args":["r1",2,null], and an enum
        // argument appears as its quoted constant name.
        for (Object arg : args) {
            // name() is fixed per constant, so the output depends neither on ordinal nor on an
            // overridden toString.
            if (arg instanceof Enum) {
                arg = ((Enum<?>) arg).name();
            } else if (arg instanceof Map) {
                // JSONObject's map constructor wraps each entry, so a Map<String,String> arrives
                // as string pairs.
                arg = new JSONObject((Map<?, ?>) arg);
            }
            // JSONObject.NULL writes an explicit JSON null, so each argument keeps a filled
            // position.
            array.put(arg == null ? JSONObject.NULL : arg);
        }
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "event", event);
        JsonUtils.put(json, "args", array);
        JsonUtils.put(json, "appId", SdkInitializer.getAppId());
        JsonUtils.put(json, "sdk", AdConstants.SDK_VERSION);
        // The timestamp is taken here on the calling thread, when the report method runs, not when
        // the request goes out.
        JsonUtils.put(json, "ts", System.currentTimeMillis());
        // Logs the whole payload at debug level before sending.
        Logger.d("[report] " + json);
        HttpClient.newRequest()
                .url(url)
                .headers(HttpHeaders.buildHeaders().add("Content-Type", "application/json"))
                .body(new RequestBody(json.toString().getBytes()))
                .execute();
    }
}
