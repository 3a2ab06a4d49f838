package analytics;

import android.content.Context;

/**
 * Keeps the context of the app's visible side for analytics.
 */
public class AnalyticsManager {

    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public volatile Context context;

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void updateContext(Context context) {
        this.context = context;
    }
}
