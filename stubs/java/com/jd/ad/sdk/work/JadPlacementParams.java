package com.jd.ad.sdk.work;

/**
 * Stand-in for a class of an outside library that can't be had: the placement params an app
 * makes for an ad, with the short accessor names the SDK calls. Made with the Builder.
 */
public class JadPlacementParams {

    public String placementId;
    public float width;
    public float height;
    public long refreshInterval;
    public int requestMode;
    public boolean closeHidden;
    public boolean supportDeepLink;
    public long startTime;
    public int adType;

    /** placement id */
    public String d() {
        return placementId;
    }

    /** width in dp */
    public float h() {
        return width;
    }

    /** height in dp */
    public float b() {
        return height;
    }

    /** width in dp, for the ad size */
    public float f() {
        return width;
    }

    /** ad type value set with k */
    public int g() {
        return adType;
    }

    /** banner refresh interval in ms */
    public long e() {
        return refreshInterval;
    }

    /** request mode */
    public int i() {
        return requestMode;
    }

    /** whether the close view is hidden */
    public boolean c() {
        return closeHidden;
    }

    /** whether a click may open the deep link */
    public boolean a() {
        return supportDeepLink;
    }

    /** start time of the load */
    public void j(long startTime) {
        this.startTime = startTime;
    }

    /** ad type value */
    public void k(int adType) {
        this.adType = adType;
    }

    public static class Builder {
        public final JadPlacementParams params = new JadPlacementParams();

        public Builder setPlacementId(String placementId) {
            params.placementId = placementId;
            return this;
        }

        public Builder setSize(float width, float height) {
            params.width = width;
            params.height = height;
            return this;
        }

        public Builder setRefreshInterval(long refreshInterval) {
            params.refreshInterval = refreshInterval;
            return this;
        }

        public Builder setCloseHide(boolean closeHidden) {
            params.closeHidden = closeHidden;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            params.supportDeepLink = supportDeepLink;
            return this;
        }

        public JadPlacementParams build() {
            return params;
        }
    }
}
