/*
 * fromJson copies the string fields with optString, so missing keys give empty strings. It reads
 * the four URL lists through JsonUtils.optStringList. AdResponse turns showUrls and clickUrls into
 * tracking arrays.
 */
package model;

import org.json.JSONObject;

import java.util.List;

import app.ad.util.JsonUtils;

/**
 * A native material item: its click flags, links, images and tracking URLs.
 */
public class AdItem2 {

    /**
     * These flags and links are kept as the strings the server sent.
     */
    public String actionType;
    public String enableWeakness;
    public String deepLink;
    public String webUrl;
    public String clickUrl;
    /**
     * The lists come straight from JsonUtils.optStringList, so what a missing key yields depends
     * on that helper.
     */
    public List<String> imageList;
    public List<String> coverList;
    /**
     * Read directly by AdResponse, since this class has no getters for them.
     */
    public List<String> showUrls;
    public List<String> clickUrls;

    public static AdItem2 fromJson(JSONObject object) {
        AdItem2 item = new AdItem2();
        item.actionType = object.optString("actionType");
        item.enableWeakness = object.optString("enableWeakness");
        item.deepLink = object.optString("deepLink");
        item.webUrl = object.optString("webUrl");
        item.clickUrl = object.optString("clickUrl");
        item.imageList = JsonUtils.optStringList(object, "imageList");
        item.coverList = JsonUtils.optStringList(object, "coverList");
        item.showUrls = JsonUtils.optStringList(object, "showUrls");
        item.clickUrls = JsonUtils.optStringList(object, "clickUrls");
        return item;
    }

    public String getActionType() {
        return actionType;
    }

    public String getEnableWeakness() {
        return enableWeakness;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public List<String> getCoverList() {
        return coverList;
    }
}
