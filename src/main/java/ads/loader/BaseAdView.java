package ads.loader;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.ad.util.JsonUtils;
import data.AdData;
import model.AdImage;
import model.AdItem2;
import model.AdResponse;

/**
 * Shared part of the express ad views: the response they show and the reading of its first item.
 */
public class BaseAdView {

    public AdResponse response;

    public BaseAdView(AdResponse response) {
        this.response = response;
    }

    public AdItem2 adItemOf(AdResponse adData) {
        AdItem2 adElement = null;
        // Only the first ad's first material item is used. Any null or empty link in the chain
        // yields null.
        if (adData != null && adData.getData() != null && adData.getData().getAdList() != null && !adData.getData().getAdList().isEmpty() && adData.getData().getAdList().get(0).getAdm() != null && adData.getData().getAdList().get(0).getAdm().getItems() != null && !adData.getData().getAdList().get(0).getAdm().getItems().isEmpty()) {
            adElement = adData.getData().getAdList().get(0).getAdm().getItems().get(0);
        }
        return adElement;
    }

    /**
     * The show tracking URLs of the first item.
     */
    public String[] getWinUrls(AdResponse response) {
        return AdResponse.getShowUrls(adItemOf(response));
    }

    /**
     * The click tracking URLs of the first item.
     */
    public String[] getBidUrls(AdResponse response) {
        return AdResponse.getClickUrls(adItemOf(response), null);
    }

    /**
     * The item's image URLs as images, in order.
     */
    public List<AdImage> imageListOf(AdItem2 item) {
        if (item == null || item.getImageList() == null) {
            return null;
        }
        List<AdImage> images = new ArrayList<>();
        for (int i = 0; i < item.getImageList().size(); i++) {
            AdImage image = new AdImage();
            image.setUrl(item.getImageList().get(i));
            image.setSortOrder(String.valueOf(i));
            images.add(image);
        }
        return images;
    }

    public String[] processUrls(String[] urls) {
        String[] result = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            result[i] = resolveUrl(urls[i]);
        }
        return result;
    }

    /**
     * The URL without surrounding blanks; "" for null.
     */
    public String resolveUrl(String url) {
        return TextUtils.isEmpty(url) ? "" : url.trim();
    }

    /**
     * The request's ids and size, for error reports.
     */
    public String resolveAdText(AdData data) {
        JSONObject json = new JSONObject();
        if (data != null) {
            JsonUtils.put(json, "pid", data.getPlacementId());
            JsonUtils.put(json, "rid", data.getRequestId());
            JsonUtils.put(json, "w", data.getWidth());
            JsonUtils.put(json, "h", data.getHeight());
        }
        return json.toString();
    }

    public FrameLayout createContainer(Context context) {
        return new FrameLayout(context);
    }
}
