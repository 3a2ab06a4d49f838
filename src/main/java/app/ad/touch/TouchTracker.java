package app.ad.touch;

import android.view.MotionEvent;

/**
 * Keeps where the last gesture went down and up, for the click URL placeholders.
 */
public class TouchTracker {

    public float downX;
    public float downY;
    public float upX;
    public float upY;

    public void track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                break;
            default:
                break;
        }
    }
}
