package ads.loader;

import android.view.View;

import com.jd.ad.sdk.jad_al.jad_dq;

import model.AdResponse;

/**
 * An ad view that reports its events to one listener.
 */
public interface AdViewCallbacks {

    void setListener(AdViewEventListener listener);

    interface AdViewEventListener {
        void onAdClick(View view, AdResponse response, int clickType);

        /**
         * An exposure check ended: success true with the tracker's value, else false with 3 for
         * a view not seen and 0 for an error.
         */
        void onAdTrack(View view, AdResponse response, boolean success, jad_dq exposure, int type);

        void onAdShown(View view, AdResponse response);

        void onAdError(int code, String message);

        void onAdClosed(View view, AdResponse response);
    }
}
