/*
 * fromJson copies the four string fields and turns each element of images into an AdImage, in
 * array order.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An express creative: click mode, links and images.
 */
public class AdCreative {

    public String clickMode;
    public String deepLinkUrl;
    public String landingUrl;
    public String imageUrl;
    /**
     * Final and never null: a missing images array leaves it empty.
     */
    public final List<AdImage> images = new ArrayList<>();

    public static AdCreative fromJson(JSONObject object) throws JSONException {
        AdCreative creative = new AdCreative();
        // Missing keys become empty strings, not null.
        creative.clickMode = object.optString("clickMode");
        creative.deepLinkUrl = object.optString("deepLinkUrl");
        creative.landingUrl = object.optString("landingUrl");
        creative.imageUrl = object.optString("imageUrl");
        JSONArray images = object.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            // A non-object element throws JSONException out of fromJson.
            creative.images.add(AdImage.fromJson(images.getJSONObject(i)));
        }
        return creative;
    }

    public String getClickMode() {
        return clickMode;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<AdImage> getImages() {
        return images;
    }
}
