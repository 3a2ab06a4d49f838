/*
 * Hands out the shared NativeAdLoader singleton as the AdLoader.
 */
package ads.loader;

public final class LoaderProvider {
	public AdLoader getRequester() {
        return NativeAdLoader.getInstance();
    }
}
