/*
 * Creates one shared LoaderProvider through a holder class and returns that same instance to every
 * caller.
 */
package ads.loader;

public class ProviderRegistry {
	public static class ProviderInstanceHolder {
		public static LoaderProvider instance = new LoaderProvider();
	}

	public static LoaderProvider getProvider() {
		return ProviderInstanceHolder.instance;
	}
}
