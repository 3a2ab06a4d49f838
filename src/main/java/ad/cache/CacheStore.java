/*
 * Wraps one private SharedPreferences file named jad_cache, looked up on every call through the
 * Application in AppContextHolder. Writes use apply, so they reach memory at once and disk later;
 * clear empties the whole file.
 */
package ad.cache;

import android.content.Context;
import android.content.SharedPreferences;

import app.ad.util.AppContextHolder;

/**
 * The SDK's key-value cache on SharedPreferences. Before init there is no context: reads give
 * null and writes are dropped.
 */
public class CacheStore {

    public static final String NAME = "jad_cache";

    private static final CacheStore INSTANCE = new CacheStore();

    public static CacheStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = AppContextHolder.getContext();
        // Null until AppContextHolder has an Application, which is why each method checks it
        // first.
        return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public void clear() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }
}
