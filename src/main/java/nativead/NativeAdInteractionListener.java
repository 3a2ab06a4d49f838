/*
 * Callbacks from a bound native ad: its exposure, a click on a view, and its dismissal.
 */
package nativead;

import android.view.View;

public interface NativeAdInteractionListener {
    void onAdExposed(NativeAdBase nativeAd);

    void onAdClicked(NativeAdBase nativeAd, View view);

    void onAdDismissed(NativeAdBase nativeAd, View view);
}
