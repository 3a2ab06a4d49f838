package ad.click;

import java.util.List;

import nativead.NativeAdMaterial;

/**
 * Each getter reads a differently named field, e.g. getTitle returns source and getIconUrl returns
 * description. Pick setters by this mapping.
 */
public class AdConfig implements NativeAdMaterial {

    /**
     * source and channel start as "default", so getTitle and getClickUrl return that until set.
     */
    public String source = "default";
    public String title;
    public String description;
    public String channel = "default";
    public List<String> keywords;

    @Override
    public String getTitle() {
        return source;
    }

    @Override
    public String getDescription() {
        return title;
    }

    @Override
    public List<String> getImageUrls() {
        return keywords;
    }

    @Override
    public String getIconUrl() {
        return description;
    }

    @Override
    public String getClickUrl() {
        return channel;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
