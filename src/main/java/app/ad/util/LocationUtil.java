/*
 * Keeps the latest location in a volatile field and mirrors latitude and longitude as strings in
 * the jad_location preferences; restoreLocation rebuilds the field from them on a later start.
 */
package app.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import ad.core.Location;

/**
 * The last location the app gave, kept across starts in its own preferences.
 */
public class LocationUtil {

    public static final String PREFS = "jad_location";

    public static volatile Location location;

    public static void saveLocation(Location newLocation) {
        location = newLocation;
        SharedPreferences prefs = prefs();
        // A null location clears only the field; the stored pair stays and comes back on restore.
        if (prefs != null && newLocation != null) {
            prefs.edit().putString("lat", String.valueOf(newLocation.lat)).putString("lon", String.valueOf(newLocation.lon)).apply();
        }
    }

    public static void restoreLocation() {
        SharedPreferences prefs = prefs();
        // Both keys must exist, so the "0" defaults below are never used.
        if (prefs != null && prefs.contains("lat") && prefs.contains("lon")) {
            location = new Location(Double.parseDouble(prefs.getString("lat", "0")), Double.parseDouble(prefs.getString("lon", "0")));
        }
    }

    private static SharedPreferences prefs() {
        Context context = AppContextHolder.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
