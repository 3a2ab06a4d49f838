/*
 * Static, volatile holder of the Application; getContext returns that same object, so it is null
 * until setApplication runs, and every context-based helper here depends on that.
 */
package app.ad.util;

import android.app.Application;
import android.content.Context;

/**
 * Holds the app's Application from init on.
 */
public class AppContextHolder {

    public static volatile Application application;

    public static void setApplication(Application application) {
        AppContextHolder.application = application;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }
}
