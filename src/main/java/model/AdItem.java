/*
 * fromJson reads only the adm object. Without it adm stays null; with it, each items element
 * becomes an AdItem2 and each creatives element an AdCreative, in array order.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad of the response. Its adm holds the native items and the express creatives.
 */
public class AdItem {

    /**
     * Null when the JSON has no adm object; AdResponse.getTracking checks for this before reading
     * items.
     */
    public Adm adm;

    public static AdItem fromJson(JSONObject object) throws JSONException {
        AdItem item = new AdItem();
        JSONObject adm = object.optJSONObject("adm");
        if (adm != null) {
            item.adm = new Adm();
            // An absent items or creatives array leaves the matching list empty.
            JSONArray items = adm.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                item.adm.items.add(AdItem2.fromJson(items.getJSONObject(i)));
            }
            JSONArray creatives = adm.optJSONArray("creatives");
            for (int i = 0; creatives != null && i < creatives.length(); i++) {
                item.adm.creatives.add(AdCreative.fromJson(creatives.getJSONObject(i)));
            }
        }
        return item;
    }

    public Adm getAdm() {
        return adm;
    }

    /**
     * Both lists are final and created empty, and fromJson only appends to them.
     */
    public static class Adm {
        public final List<AdItem2> items = new ArrayList<>();
        public final List<AdCreative> creatives = new ArrayList<>();

        public List<AdItem2> getItems() {
            return items;
        }

        public List<AdCreative> getCreatives() {
            return creatives;
        }
    }
}
