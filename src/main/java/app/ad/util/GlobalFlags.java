package app.ad.util;

/**
 * The SDK-wide debug switch set by init.
 */
public class GlobalFlags {

    public static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        GlobalFlags.enabled = enabled;
    }
}
