/*
 * Carries one ad request's slot through the SDK. The app fixes the placement id and the float size
 * at construction, and a random request id is drawn then as well. Options such as type, countdown,
 * title and the interactive flag are set by the app. Status, load type, served size and timestamps
 * start at zero until other code sets them. Every other field is public and mutable, so whoever
 * holds the object shares and can change its state.
 */
package product;

import app.ad.util.UuidUtil;

/**
 * The slot of a native ad, made by the app: placement id, width and height in dp. The loaders
 * and AdClickHandler stamp the rest.
 */
public class AdProduct {

    public final String placementId;
    public final float width;
    public final float height;
    /**
     * Drawn once per object, so reusing one product for several requests repeats the same request
     * id.
     */
    public final String requestId = UuidUtil.randomId();

    public int type;
    public int countdown;
    public String title;
    public boolean interactive;

    /**
     * Ints kept apart from the float width and height passed at construction. They stay 0 until
     * their setters run.
     */
    public int adStatus;
    public int loadType;
    public int adWidth;
    public int adHeight;

    /**
     * The timestamps are plain stored values: nothing in this class reads a clock, and each stays
     * 0 until its setter is called.
     */
    public long requestTime;
    public long loadedTime;
    public long renderTime;
    public long clickTime;
    public long showTime;

    public AdProduct(String placementId, float width, float height) {
        this.placementId = placementId;
        this.width = width;
        this.height = height;
    }

    public String getPlacementId() {
        return placementId;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * The ad type value the app asks for.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Seconds a splash ad counts down; values outside 1 to 30 give 5.
     */
    public int getCountdown() {
        // Returns the stored value as set, with no range check here.
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Whether a click may open the ad's deep link.
     */
    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public int getAdStatus() {
        return adStatus;
    }

    public void setAdStatus(int adStatus) {
        this.adStatus = adStatus;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    /**
     * Returns the value stored by setLoadType; there is no separate api field.
     */
    public int getApi() {
        return loadType;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setLoadedTime(long loadedTime) {
        this.loadedTime = loadedTime;
    }

    /**
     * Returns the value stored by setLoadedTime.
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

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public long getShowTime() {
        return showTime;
    }
}
