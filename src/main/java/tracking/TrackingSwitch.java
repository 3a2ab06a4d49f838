/*
 * A global flag, volatile so a change made on one thread is visible to others.
 */
package tracking;

public class TrackingSwitch {

    public static volatile boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        TrackingSwitch.enabled = enabled;
    }
}
