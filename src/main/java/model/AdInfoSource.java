package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad info source of the config: the ad id of a slot, its ad type, cache
 * duration and status, and more placements of the same source. Status 4 means stopped.
 */
public class AdInfoSource {

    public int slotId;
    public int adType;
    public String adId;
    public int duration;
    public int status;
    public final List<AdPlacement> placements = new ArrayList<>();

    public static AdInfoSource fromJson(JSONObject object) throws JSONException {
        AdInfoSource source = new AdInfoSource();
        source.slotId = object.optInt("slotId");
        source.adType = object.optInt("adType");
        source.adId = object.optString("adId");
        source.duration = object.optInt("duration");
        source.status = object.optInt("status");
        JSONArray placements = object.optJSONArray("placements");
        for (int i = 0; placements != null && i < placements.length(); i++) {
            source.placements.add(AdPlacement.fromJson(placements.getJSONObject(i)));
        }
        return source;
    }

    public int getSlotId() {
        return slotId;
    }

    public int getAdType() {
        return adType;
    }

    public String getAdId() {
        return adId;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isEnabled() {
        return status != 4;
    }

    public List<AdPlacement> getPlacements() {
        return placements;
    }
}
