/*
 * Runs a splash ad's once-per-second countdown on the main thread and reports each remaining value
 * to two weakly held show listeners. bindView starts the countdown when the root view is attached
 * and ends it on detach. While it runs, lifecycle events from the ad's activity pause it, resume
 * it or end it. A click through bindClickView ends it early. State goes from READY to
 * STARTED_RESUMED or STARTED_PAUSED and then to OVER, and nothing leaves OVER.
 */
package ad.click;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.view.ViewCompat;

import app.ad.util.AppContextHolder;
import nativead.NativeAdBase;
import nativead.NativeAdShowListener;

import java.lang.ref.WeakReference;

public class SplashController {

    public enum State {
        /**
         * not started
         */
        READY,
        /**
         * started and lifecycle of rendering activity is resumed
         */
        STARTED_RESUMED,
        /**
         * started and lifecycle of rendering activity is paused
         */
        STARTED_PAUSED,
        /**
         * rendering ended
         */
        OVER
    }

    public interface ViewCallback {

        void onViewAvailable(View view);
    }

    public interface ClickCallback extends ViewCallback {

        void onClick(View view);
    }

    /**
     * Seconds left. When ticking starts, a value outside 1 to 30 is replaced with 5.
     */
    public int countdown;
    public State state = State.READY;
    /**
     * Bound to the main looper, so ticks and the callbacks they make run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public WeakReference<NativeAdShowListener> primaryListener;
    public WeakReference<NativeAdShowListener> secondaryListener;
    public NativeAdBase ad;
    /**
     * Hash of the ad's activity at construction, or -1 when it has none. With -1, lifecycle
     * callbacks are never registered.
     */
    public final int adHash;
    public final Application application;
    public View attachedView;
    public ViewCallback clickCallback;

    public SplashController(NativeAdBase nativeAd) {
        this.ad = nativeAd;
        application = AppContextHolder.getApplication();
        adHash = nativeAd.getActivity() != null ? nativeAd.getActivity().hashCode() : -1;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    /**
     * Needs a non-null view. A view that is already attached never fires onViewAttachedToWindow,
     * so the check below starts the countdown directly. startIfReady acts only in READY, so a
     * second start or a restart after OVER is ignored.
     */
    public void bindView(View rootView) {
        attachedView = rootView;
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                startIfReady();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                finish();
            }
        });
        if (isViewAttached()) {
            startIfReady();
        }
    }

    /**
     * The callback is kept even when clickView is null. A click acts only while a ClickCallback is
     * held, and clearing it makes later clicks return early.
     */
    public void bindClickView(View clickView, ClickCallback callback) {
        clickCallback = callback;
        if (clickView == null) {
            return;
        }
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback == null || !(clickCallback instanceof ClickCallback)) {
                    return;
                }
                ((ClickCallback) clickCallback).onClick(v);
                clickCallback = null;
                finish();
            }
        });
    }

    public void setClickCallback(ViewCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setSecondaryListener(NativeAdShowListener listener) {
        this.secondaryListener = new WeakReference<>(listener);
    }

    public void setPrimaryListener(NativeAdShowListener listener) {
        this.primaryListener = new WeakReference<>(listener);
    }

    /**
     * Returns at once when already OVER, so detach, click, destroy and countdown end can each call
     * it without effect after the first. Removing all handler messages drops any pending tick.
     */
    public void finish() {
        if (state == State.OVER) {
            return;
        }
        setState(State.OVER);
        countdown = 0;
        handler.removeCallbacksAndMessages(null);
        unregisterLifecycle();
    }

    private void pauseTicking() {
        setState(State.STARTED_PAUSED);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The tick is posted with no delay, so after a resume the listeners hear the current value at
     * once instead of a second later.
     */
    private void resumeTicking() {
        setState(State.STARTED_RESUMED);
        handler.post(tickTask);
    }

    /**
     * Activities are matched to adHash by hashCode, so only the ad's own activity can pause,
     * resume or finish the countdown.
     */
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks
            = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity.hashCode() == adHash) {
                resumeIfPaused();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity.hashCode() == adHash) {
                pauseIfResumed();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity.hashCode() == adHash) {
                finish();
            }
        }
    };

    /**
     * Reports the current value, then decrements. Example: a countdown of 3 reports 3, 2, 1 and 0
     * one second apart. The value then becomes -1, the view callback gets attachedView, and finish
     * runs. A start of N therefore gives N+1 ticks over N seconds.
     */
    public final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // task for countdown
            if (primaryListener != null && primaryListener.get() != null) {
                // A listener that was never set, or that has been collected, is skipped.
                primaryListener.get().onCountdownTick(ad, countdown);
            }
            if (secondaryListener != null && secondaryListener.get() != null) {
                secondaryListener.get().onCountdownTick(ad, countdown);
            }
            countdown--;
            if (countdown < 0) {
                // countdown end
                if (clickCallback != null) {
                    // Receives the bound view, or null when none was bound.
                    clickCallback.onViewAvailable(attachedView);
                }
                finish();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void startIfReady() {
        if (state != State.READY) {
            return;
        }
        startTicking();
    }

    private void startTicking() {
        setState(State.STARTED_RESUMED);
        // Example: 0 or 45 becomes 5, while 30 is kept.
        if (countdown < 1 || countdown > 30) {
            countdown = 5;
        }
        handler.post(tickTask);
        // Registered only after the first tick is posted, so the pause and resume hooks operate on
        // a countdown that is already running.
        registerLifecycle();
    }

    private void registerLifecycle() {
        // With no application or no activity hash, the countdown runs with no pausing from the
        // lifecycle.
        if (application == null || -1 == adHash) {
            return;
        }
        // Unregistering first stops the same callbacks object from being registered twice.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private boolean isViewAttached() {
        return attachedView != null && ViewCompat.isAttachedToWindow(attachedView);
    }

    private void resumeIfPaused() {
        // Only a paused countdown resumes, so a resume that comes before start or after OVER does
        // nothing.
        if (state != State.STARTED_PAUSED) {
            return;
        }
        resumeTicking();
    }

    private void pauseIfResumed() {
        // Only a running countdown pauses, so a pause that comes in READY or OVER cannot move the
        // state backwards.
        if (state != State.STARTED_RESUMED) {
            return;
        }
        pauseTicking();
    }

    private void unregisterLifecycle() {
        if (application == null) {
            return;
        }
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void setState(State state) {
        this.state = state;
    }
}
