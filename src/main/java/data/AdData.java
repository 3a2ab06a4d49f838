/*
 * Plain mutable holder with no checks: sizes, ids and the interval are stored as given.
 * AdRequestBuilder fills the request fields, and build stamps the trace id and start time. Slot
 * size, status, refresh flag and the loaded, render, click, display and show times are set later
 * through setters as the ad moves on.
 */
package data;

import app.ad.util.UuidUtil;
import constant.AdConstants;

/**
 * One ad request of an AdBase ad, built from the app's placement params, and the times stamped on
 * it while it loads, renders and shows.
 */
public class AdData {

    public String appId;
    public String placementId;
    public String requestId;
    public String traceId;
    /**
     * Requested size as floats; slotWidth and slotHeight are separate ints set later.
     */
    public float width;
    public float height;
    public long refreshInterval;
    public int requestMode;
    /**
     * Stays UNKNOWN when the builder never sets a type.
     */
    public AdConstants.AdType adType = AdConstants.AdType.UNKNOWN;
    public boolean closeHidden;
    public boolean deepLinkEnabled;

    /**
     * Filled by setters after build; 0 until then.
     */
    public int slotWidth;
    public int slotHeight;
    public int adStatus;
    public int refreshFlag;

    /**
     * startTime is epoch ms set by build; the other times stay 0 until their setters run.
     */
    public long startTime;
    public long loadedTime;
    public long renderTime;
    public long clickTime;
    public long displayTime;
    public long showTime;

    public String getAppId() {
        return appId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * A fresh id made when the request is built.
     */
    public String getTraceId() {
        return traceId;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Banner refresh interval in ms; only 30000 to 120000 refreshes.
     */
    public long getRefreshInterval() {
        return refreshInterval;
    }

    public int getRequestMode() {
        return requestMode;
    }

    public AdConstants.AdType getAdType() {
        return adType;
    }

    public boolean isCloseHidden() {
        return closeHidden;
    }

    public boolean isDeepLinkEnabled() {
        return deepLinkEnabled;
    }

    public void setSlotWidth(int slotWidth) {
        this.slotWidth = slotWidth;
    }

    public void setSlotHeight(int slotHeight) {
        this.slotHeight = slotHeight;
    }

    public int getSlotWidth() {
        return slotWidth;
    }

    public int getSlotHeight() {
        return slotHeight;
    }

    public int getAdStatus() {
        return adStatus;
    }

    public void setAdStatus(int adStatus) {
        this.adStatus = adStatus;
    }

    /**
     * 0 for the first request, 1 for the refresh.
     */
    public void setRefreshFlag(int refreshFlag) {
        this.refreshFlag = refreshFlag;
    }

    /**
     * Reads refreshFlag; there is no separate api field.
     */
    public int getApi() {
        return refreshFlag;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setLoadedTime(long loadedTime) {
        this.loadedTime = loadedTime;
    }

    /**
     * Reads loadedTime despite the shorter name.
     */
    public long getLoadTime() {
        return loadedTime;
    }

    public void setRenderTime(long renderTime) {
        this.renderTime = renderTime;
    }

    public long getRenderTime() {
        return renderTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public long getClickTime() {
        return clickTime;
    }

    public void setDisplayTime(long displayTime) {
        this.displayTime = displayTime;
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public long getShowTime() {
        return showTime;
    }

    /**
     * build() stamps the start time and a new trace id.
     */
    public static class AdRequestBuilder {
        /**
         * The builder's single instance: each setter writes into it and build returns it, so a
         * setter called after build still changes the AdData already handed out.
         */
        public final AdData data = new AdData();

        public AdRequestBuilder setAppId(String appId) {
            data.appId = appId;
            return this;
        }

        public AdRequestBuilder setPlacementId(String placementId) {
            data.placementId = placementId;
            return this;
        }

        /**
         * No check here: zero or negative sizes pass through as given.
         */
        public AdRequestBuilder setSize(float width, float height) {
            data.width = width;
            data.height = height;
            return this;
        }

        /**
         * The refresh interval in ms.
         */
        public AdRequestBuilder setRefreshInterval(long refreshInterval) {
            data.refreshInterval = refreshInterval;
            return this;
        }

        public AdRequestBuilder setRequestMode(int requestMode) {
            data.requestMode = requestMode;
            return this;
        }

        public AdRequestBuilder setAdType(AdConstants.AdType adType) {
            data.adType = adType;
            return this;
        }

        /**
         * Unlike traceId, build does not make a request id, so it stays null when the caller never
         * sets one.
         */
        public AdRequestBuilder setRequestId(String requestId) {
            data.requestId = requestId;
            return this;
        }

        public AdRequestBuilder setCloseHidden(boolean closeHidden) {
            data.closeHidden = closeHidden;
            return this;
        }

        public AdRequestBuilder setDeepLinkEnabled(boolean deepLinkEnabled) {
            data.deepLinkEnabled = deepLinkEnabled;
            return this;
        }

        /**
         * Calling build twice returns the same object with a new trace id and start time.
         */
        public AdData build() {
            data.traceId = UuidUtil.randomId();
            data.startTime = System.currentTimeMillis();
            return data;
        }
    }
}
