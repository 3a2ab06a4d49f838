/*
 * Callbacks an app receives for one ad's load, render, exposure, click and dismissal; each failure
 * carries a code and a message.
 */
package listener;

import android.view.View;

public interface AdListener {
    void onAdLoadSuccess();

    void onAdLoadFailed(int code, String message);

    void onAdRenderSuccess(View view);

    void onAdRenderFailed(int code, String message);

    void onAdExposure();

    void onAdClicked();

    void onAdDismissed();
}
