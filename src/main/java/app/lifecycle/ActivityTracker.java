/*
 * Counts activities that are between start and stop so the app knows whether it is in the
 * foreground, holding each one only through a weak reference. A session is started when an
 * activity is created while none are started. Each start sets the foreground flag and updates the
 * analytics context, and each stop turns tracking off and clears the flag once the list is empty.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import report.AdErrorReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import constant.AdConstants;
import common.SessionStarter;
import tracking.TrackingSwitch;
import analytics.AnalyticsManager;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    // Activities that have been started and not yet stopped
    public List<WeakReference<Activity>> activeActivities = new ArrayList<>();


    /**
     * Duplicates are not checked, so an activity started twice gets two entries.
     */
    private void addActivity(Activity instance) {

        if(instance == null)
            return;
        WeakReference<Activity> r = new WeakReference<>(instance);
        activeActivities.add(r);

    }
    private void removeActivity(Activity instance) {

        if(activeActivities.size()<=0)
            return;

        // Matches by identity and returns right after removing, so the for-each never resumes over
        // the changed list, which would throw ConcurrentModificationException.
        for (WeakReference<Activity> reference : activeActivities) {

            if (reference.get() == instance)
            {
                activeActivities.remove(reference);
                return;
            }

        }
    }
    @Override
    public void onActivityCreated(Activity instance, Bundle savedInstanceState) {
        // A failed session start is reported with code 20005 instead of being rethrown.
        if(activeActivities.size()==0) {

            try {
                SessionStarter.start();
            } catch (Exception e) {
                AdErrorReporter.report(
                        AdErrorReporter.category,
                        AdErrorReporter.type,
                        20005,
                        e.getMessage()
                );
            }
        }


    }

    @Override
    public void onActivityStarted(Activity activity) {
        addActivity(activity);
        if (activeActivities.size() > 0) {
            AdConstants.isForeground = true;
        }


        AnalyticsManager.getInstance().updateContext(activity.getApplicationContext());

    }


    @Override
    public void onActivityResumed(Activity activity) {

    }
    @Override
    public void onActivityPaused(Activity instance) {
    }
    @Override
    public void onActivityStopped(Activity instance) {
        // Runs on every stop, even while other activities remain started.
        TrackingSwitch.setEnabled(false);
        removeActivity(instance);

        if(activeActivities.size()<=0)
            AdConstants.isForeground = false;

    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity instance) {
    }
}
