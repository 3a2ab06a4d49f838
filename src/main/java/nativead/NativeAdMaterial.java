/*
 * Read-only access to an ad's creative: texts, image URLs, icon URL and click URL.
 */
package nativead;

import java.util.List;

public interface NativeAdMaterial {
    String getTitle();

    String getDescription();

    List<String> getImageUrls();

    String getIconUrl();

    String getClickUrl();
}
