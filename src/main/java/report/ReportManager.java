package report;

import android.app.Application;
import android.text.TextUtils;

import http.HttpClient;

/**
 * Hits the ad's tracking URLs.
 */
public class ReportManager {

    private static final ReportManager INSTANCE = new ReportManager();

    public Application application;

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    /**
     * One GET per non-empty URL, off the calling thread. Null or empty does nothing.
     */
    public void reportUrls(String[] urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                HttpClient.newRequest().url(url).execute();
            }
        }
    }
}
