package nativead;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import bootstrap.SdkBootstrap;
import model.AdItem;
import model.AdItem2;
import model.AdResponse;
import product.AdProduct;

/**
 * A loaded native ad: the server's response, the app's slot and the request's slot id. It keeps
 * the activity that was on top when the ad arrived, so links open from it.
 */
public abstract class NativeAdBase {

    public final AdResponse adResponse;
    public final AdProduct adSlot;
    public final String slotId;
    public final WeakReference<Activity> activityRef;

    public NativeAdBase(AdResponse adResponse, AdProduct adSlot, String slotId) {
        this.adResponse = adResponse;
        this.adSlot = adSlot;
        this.slotId = slotId;
        this.activityRef = new WeakReference<>(SdkBootstrap.getTopActivity());
    }

    public abstract int getAdType();

    /**
     * The material items of every ad in the response, in order.
     */
    public List<AdItem2> getRawAds() {
        List<AdItem2> items = new ArrayList<>();
        if (adResponse == null || adResponse.getData() == null || adResponse.getData().getAdList() == null) {
            return items;
        }
        for (AdItem ad : adResponse.getData().getAdList()) {
            if (ad != null && ad.getAdm() != null && ad.getAdm().getItems() != null) {
                items.addAll(ad.getAdm().getItems());
            }
        }
        return items;
    }

    public AdProduct getSlot() {
        return adSlot;
    }

    public String getSlotId() {
        return slotId;
    }

    /**
     * Null once the activity is gone or finishing.
     */
    public Activity getActivity() {
        Activity activity = activityRef.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }
}
