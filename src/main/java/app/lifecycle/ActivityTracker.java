package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import report.AdErrorReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import constant.AdConstants;
import common.SessionStarter;
import tracking.TrackingSwitch;
import analytics.AnalyticsManager;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    // Activities that have been started and not yet stopped
    public List<WeakReference<Activity>> activeActivities = new ArrayList<>();


    private void addActivity(Activity instance) {

        if(instance == null)
            return;
        // A weak reference keeps this list from holding the activity in memory. The same activity
        // started twice gets two entries.
        WeakReference<Activity> r = new WeakReference<>(instance);
        activeActivities.add(r);

    }
    private void removeActivity(Activity instance) {
        Objects.toString(instance);
        activeActivities.size();

        if(activeActivities.size()<=0)
            return;

        for (WeakReference<Activity> reference : activeActivities) {

            // Matches by identity, and only the first matching entry is removed.
            if (reference.get() == instance)
            {
                activeActivities.remove(reference);
                Objects.toString(instance);
                // Returning right after the removal ends the for-each loop before it advances,
                // which would otherwise throw ConcurrentModificationException.
                return;
            }

        }
        Objects.toString(instance);
        activeActivities.size();


    }
    @Override
    public void onActivityCreated(Activity instance, Bundle savedInstanceState) {
        Objects.toString(instance);

        activeActivities.size();


        if(activeActivities.size()==0) {

            try {
                // Runs only when no activity is between started and stopped, so a session begins
                // on the first creation after the app has no visible activity. Failures are
                // reported with code 20005 and swallowed so the lifecycle callback still
                // completes.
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
        Objects.toString(activity);
        activeActivities.size();
        addActivity(activity);
        if (activeActivities.size() > 0) {
            AdConstants.isForeground = true;
        }


        AnalyticsManager.getInstance().updateContext(activity.getApplicationContext());

        activity.toString();
        activeActivities.size();
    }


    @Override
    public void onActivityResumed(Activity activity) {

    }
    @Override
    public void onActivityPaused(Activity instance) {
        Objects.toString(instance);
        activeActivities.size();
    }
    @Override
    public void onActivityStopped(Activity instance) {
        Objects.toString(instance);
        activeActivities.size();
        // Tracking is switched off on every stop, even when other activities remain started.
        TrackingSwitch.setEnabled(false);
        removeActivity(instance);

        // The app counts as background only once the last started activity has stopped.
        if(activeActivities.size()<=0)
            AdConstants.isForeground = false;

        Objects.toString(instance);
        activeActivities.size();
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity instance) {
        Objects.toString(instance);
        activeActivities.size();
    }
}
