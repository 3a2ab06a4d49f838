/*
 * One image of a creative, read by fromJson with empty strings for a missing url or sortOrder.
 */
package model;

import org.json.JSONObject;

public class AdImage {

    public String url;
    /**
     * Kept as the raw string; nothing here parses it as a number.
     */
    public String sortOrder;

    public static AdImage fromJson(JSONObject object) {
        AdImage image = new AdImage();
        image.url = object.optString("url");
        image.sortOrder = object.optString("sortOrder");
        return image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
