/*
 * An extra slot and ad id pair of one info source, read by fromJson.
 */
package model;

import org.json.JSONObject;

public class AdPlacement {

    public int slotId;
    public String adId;

    public static AdPlacement fromJson(JSONObject object) {
        AdPlacement placement = new AdPlacement();
        // A missing slotId reads as 0, and a missing adId as an empty string.
        placement.slotId = object.optInt("slotId");
        placement.adId = object.optString("adId");
        return placement;
    }

    public int getSlotId() {
        return slotId;
    }

    public String getAdId() {
        return adId;
    }
}
