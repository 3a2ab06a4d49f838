package info;

/**
 * What AdConfigCache knows of one ad id: its slot, type, cache duration and status. A disabled
 * source gives status 4.
 */
public class AdInfo {

    public int slotId;
    public String slotName;
    public String appId;
    public int adType;
    public String key;
    public String adId;
    public String bidPrice;
    public int duration;
    public int status;

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    /**
     * slotId_adType until a key is set.
     */
    public String getKey() {
        return key != null ? key : slotId + "_" + adType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public void setBidPrice(String bidPrice) {
        this.bidPrice = bidPrice;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEnabled(boolean enabled) {
        this.status = enabled ? 1 : 4;
    }

    public int getStatus() {
        return status;
    }
}
