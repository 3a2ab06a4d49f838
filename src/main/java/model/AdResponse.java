/*
 * parse builds the whole tree in one pass: the top-level fields first, then data.adList through
 * AdItem.fromJson. The static helpers then pull show and click URLs out of the parsed items.
 * getClickUrls also rewrites each click URL using the touch tracker.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.ad.touch.TouchTracker;
import app.ad.util.UrlUtil;

/**
 * The ad server's answer: code and message, ids, and data.adList, each ad holding its material
 * (adm) as native items and express creatives.
 */
public class AdResponse {

    public int code;
    public String message;
    public String trackId;
    public String adId;
    public AdResult data;

    /**
     * Throws JSONException when the body is not a JSON object.
     */
    public static AdResponse parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        AdResponse response = new AdResponse();
        // A missing code reads as -1 rather than 0.
        response.code = object.optInt("code", -1);
        response.message = object.optString("message");
        response.trackId = object.optString("trackId");
        response.adId = object.optString("adId");
        JSONObject data = object.optJSONObject("data");
        // Without a data object, data stays null; with one but no adList, adList is empty.
        if (data != null) {
            response.data = new AdResult();
            JSONArray ads = data.optJSONArray("adList");
            for (int i = 0; ads != null && i < ads.length(); i++) {
                response.data.adList.add(AdItem.fromJson(ads.getJSONObject(i)));
            }
        }
        return response;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getAdId() {
        return adId;
    }

    public AdResult getData() {
        return data;
    }

    /**
     * The show and click tracking URLs of the first ad's first item.
     */
    public static String[] getTracking(AdResponse response) {
        List<String> urls = new ArrayList<>();
        // Any missing level gives an empty array, never null.
        if (response != null && response.data != null && !response.data.adList.isEmpty()) {
            AdItem.Adm adm = response.data.adList.get(0).getAdm();
            if (adm != null && !adm.getItems().isEmpty()) {
                // Show URLs come before click URLs; with two of each, the array is show1, show2,
                // click1, click2.
                urls.addAll(adm.getItems().get(0).showUrls);
                urls.addAll(adm.getItems().get(0).clickUrls);
            }
        }
        return urls.toArray(new String[0]);
    }

    public static String[] getShowUrls(AdItem2 item) {
        if (item == null) {
            return null;
        }
        // Unlike getTracking, a null item gives null rather than an empty array.
        return item.showUrls.toArray(new String[0]);
    }

    /**
     * Click URLs with the gesture placeholders filled from the touch tracker.
     */
    public static String[] getClickUrls(AdItem2 item, TouchTracker touchTracker) {
        if (item == null) {
            return null;
        }
        // Keeps the order and count of clickUrls; only the placeholders inside each URL change.
        String[] urls = new String[item.clickUrls.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = UrlUtil.replaceActionPlaceholder(item.clickUrls.get(i), touchTracker);
        }
        return urls;
    }

    /**
     * Created only when the response has a data object.
     */
    public static class AdResult {
        public final List<AdItem> adList = new ArrayList<>();

        public List<AdItem> getAdList() {
            return adList;
        }
    }
}
