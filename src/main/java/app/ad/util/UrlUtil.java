package app.ad.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.ad.touch.TouchTracker;

/**
 * Opens ad links: a deep link with the system, a landing page in the SDK's WebView screen.
 */
public class UrlUtil {

    /**
     * Returns false when nothing can open the link.
     */
    public static boolean openUrlInBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.warn("[click] can not open " + url + ": " + e.getMessage());
            return false;
        }
    }

    public static void openWebView(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, AdWebActivity.class);
        intent.putExtra(AdWebActivity.EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Fills __DOWN_X__, __DOWN_Y__, __UP_X__ and __UP_Y__ with the gesture's coordinates in px.
     */
    public static String replaceActionPlaceholder(String url, TouchTracker tracker) {
        if (TextUtils.isEmpty(url) || tracker == null) {
            return url;
        }
        return url.replace("__DOWN_X__", String.valueOf((int) tracker.downX))
                .replace("__DOWN_Y__", String.valueOf((int) tracker.downY))
                .replace("__UP_X__", String.valueOf((int) tracker.upX))
                .replace("__UP_Y__", String.valueOf((int) tracker.upY));
    }
}
