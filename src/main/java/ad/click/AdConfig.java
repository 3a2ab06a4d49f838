/*
 * Mutable holder for one native ad's material that implements NativeAdMaterial. Each getter
 * returns its public field as stored, so values written through a field or a setter are returned
 * unchanged. Description, icon URL and image URLs stay null until set.
 */
package ad.click;

import java.util.List;

import nativead.NativeAdMaterial;

public class AdConfig implements NativeAdMaterial {

    /**
     * title and clickUrl start as "default", so getTitle and getClickUrl return that until set.
     */
    public String title = "default";
    public String description;
    public String iconUrl;
    public String clickUrl = "default";
    public List<String> imageUrls;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<String> getImageUrls() {
        // Returns the stored list itself, so later changes by whoever passed it in show through
        // here.
        return imageUrls;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getClickUrl() {
        return clickUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

}
