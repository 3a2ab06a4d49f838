package tracker;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jd.ad.sdk.jad_al.jad_dq;

import model.AdContext;

/**
 * Exposure tracking of one view. Once started it checks the view every 200 ms: as soon as it is
 * shown with some of its area on screen, the callback hears onRenderSuccess with the visible
 * percent; a view not seen within 5 s gives onRenderFail, an error onRenderError. stopTracking
 * ends the checks.
 */
public class AdRenderer {

    public static final long CHECK_INTERVAL = 200L;
    public static final int MAX_CHECKS = 25;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public interface RenderCallback {
        void onRenderSuccess(long time, jad_dq exposure, int hitCache);

        void onRenderFail(jad_dq exposure);

        void onRenderError(jad_dq exposure);
    }

    public void render(AdContext context, int adType, View view, RenderCallback callback) {
        start(view, callback);
    }

    public void startTracking(String trackId, int adType, View view, RenderCallback callback) {
        start(view, callback);
    }

    public void track(String adId, int adType, View view, RenderCallback callback) {
        start(view, callback);
    }

    public void stopTracking() {
        handler.removeCallbacksAndMessages(null);
    }

    private void start(final View view, final RenderCallback callback) {
        stopTracking();
        handler.post(new Runnable() {
            public int checks;

            @Override
            public void run() {
                try {
                    int percent = visiblePercent(view);
                    if (percent > 0) {
                        callback.onRenderSuccess(System.currentTimeMillis(), new jad_dq(percent), 1);
                    } else if (++checks >= MAX_CHECKS) {
                        callback.onRenderFail(new jad_dq(0));
                    } else {
                        handler.postDelayed(this, CHECK_INTERVAL);
                    }
                } catch (Exception e) {
                    callback.onRenderError(new jad_dq(0));
                }
            }
        });
    }

    /**
     * The share of the view's area on screen, 0 to 100; 0 while it is not shown.
     */
    public static int visiblePercent(View view) {
        Rect rect = new Rect();
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0 || !view.getGlobalVisibleRect(rect)) {
            return 0;
        }
        return (int) (100L * rect.width() * rect.height() / ((long) view.getWidth() * view.getHeight()));
    }
}
