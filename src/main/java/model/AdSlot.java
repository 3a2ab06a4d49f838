/*
 * Holds one ad slot's id, name, app id and ad type as public fields. fromJson builds an instance
 * from a JSON object, and a few getters and setters cover some of the fields.
 */
package model;

import org.json.JSONObject;

public class AdSlot {

    public int slotId;
    public String slotName;
    public String appId;
    public int adType;

    /**
     * optInt and optString fall back to their defaults for missing or mistyped keys instead of
     * throwing, so a partial object still yields a slot.
     */
    public static AdSlot fromJson(JSONObject object) {
        AdSlot slot = new AdSlot();
        slot.slotId = object.optInt("slotId");
        slot.slotName = object.optString("slotName");
        slot.appId = object.optString("appId");
        slot.adType = object.optInt("adType");
        return slot;
    }

    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public String getSlotName() {
        return slotName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }
}
