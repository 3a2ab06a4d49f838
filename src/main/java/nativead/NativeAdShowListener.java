package nativead;

/**
 * Gets the remaining count of a splash ad once a second.
 */
public interface NativeAdShowListener {
    void onCountdownTick(NativeAdBase nativeAd, int countdown);
}
