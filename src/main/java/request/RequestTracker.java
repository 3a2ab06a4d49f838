/*
 * Collects tracking URLs from arrays handed to addTracking into one public list that callers read
 * directly.
 */
package request;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracking URLs of the ads a request got.
 */
public class RequestTracker {

    public final List<String> trackingUrls = new ArrayList<>();

    /**
     * A null array is ignored, and null or empty entries are dropped. Duplicates are kept, and
     * order is preserved.
     */
    public void addTracking(String[] urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                trackingUrls.add(url);
            }
        }
    }
}
