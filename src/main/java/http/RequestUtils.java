/*
 * Both build methods gather their ad-specific fields in insertion order and hand the map to
 * encode, which appends the shared device and SDK fields last, so every body lists its fields in a
 * fixed order.
 */
package http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import ad.core.SdkInitializer;
import constant.AdConstants;
import controller.CustomController;
import data.AdData;
import model.AdConfig;
import product.AdProduct;

/**
 * Builds ad requests: the URL from the config, and the form-encoded POST body.
 */
public class RequestUtils {

    /**
     * The config's ad server URL, or "" when there is none.
     */
    public static String getRequestUrl(AdConfig config, String requestId) {
        // requestId does not affect the result; a missing config, server config or URL each yields
        // the empty string.
        if (config == null || config.getServerConfig() == null || TextUtils.isEmpty(config.getServerConfig().getAdUrl())) {
            return "";
        }
        return config.getServerConfig().getAdUrl();
    }

    public static byte[] buildAdDataParams(Context context, AdData data, String slotId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appId", data.getAppId());
        params.put("requestId", data.getRequestId());
        params.put("placementId", data.getPlacementId());
        // adType sends the type's numeric value, and refresh carries getApi() as a decimal string.
        params.put("adType", String.valueOf(data.getAdType().getValue()));
        params.put("width", String.valueOf(data.getSlotWidth()));
        params.put("height", String.valueOf(data.getSlotHeight()));
        params.put("refresh", String.valueOf(data.getApi()));
        return encode(context, params);
    }

    public static byte[] buildProductParams(Context context, AdProduct product, String slotId) {
        Map<String, String> params = new LinkedHashMap<>();
        // appId comes from the SDK initializer, not from the product.
        params.put("appId", SdkInitializer.getAppId());
        params.put("requestId", product.getRequestId());
        params.put("placementId", product.getPlacementId());
        params.put("adType", String.valueOf(product.getType()));
        params.put("width", String.valueOf(product.getAdWidth()));
        params.put("height", String.valueOf(product.getAdHeight()));
        return encode(context, params);
    }

    /**
     * Adds the device and app fields and form-encodes all in UTF-8.
     */
    private static byte[] encode(Context context, Map<String, String> params) {
        // Adds to the caller's map in place. A missing controller or context leaves those fields
        // null, which the loop below sends as empty values, for example oaid=.
        CustomController controller = SdkInitializer.getCustomController();
        params.put("oaid", controller == null ? null : controller.getOaid());
        params.put("imei", controller == null ? null : controller.getImei());
        params.put("packageName", context == null ? null : context.getPackageName());
        params.put("sdkVersion", AdConstants.SDK_VERSION);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Key and value are each percent-encoded by Uri.encode, so an appId of a b becomes
            // appId=a%20b, and pairs are joined by &.
            body.append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue() == null ? "" : param.getValue()));
        }
        return body.toString().getBytes();
    }
}
