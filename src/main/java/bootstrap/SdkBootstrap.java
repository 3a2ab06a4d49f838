package bootstrap;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.List;

import app.lifecycle.ActivityTracker;

/**
 * Start-up of the SDK's engine: registers the activity tracker with the app.
 */
public class SdkBootstrap {

    public static volatile ActivityTracker activityTracker;

    public static void load(Application application) {
        if (activityTracker != null) {
            application.unregisterActivityLifecycleCallbacks(activityTracker);
        }
        activityTracker = new ActivityTracker();
        application.registerActivityLifecycleCallbacks(activityTracker);
    }

    /**
     * The last started activity that is not stopped yet, or null.
     */
    public static Activity getTopActivity() {
        ActivityTracker tracker = activityTracker;
        if (tracker == null) {
            return null;
        }
        List<WeakReference<Activity>> activities = tracker.activeActivities;
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }
}
