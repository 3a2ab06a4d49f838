/*
 * Keeps a native ad's parent group and two view lists through weak references, so holding this
 * object does not keep them alive. setViews replaces all three at once, and clear drops them.
 */
package ad.click;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Holds weak references to the views registered for a native ad.
 */
public class ViewRefHolder {

    public WeakReference<ViewGroup> parentGroup;
    public WeakReference<List<View>> feedViews;
    public WeakReference<List<View>> otherViews;

    public ViewRefHolder() {
    }

    public void clear() {
        parentGroup = null;
        feedViews = null;
        otherViews = null;
    }

    public void setViews(ViewGroup parentGroup, List<View> feedViews, List<View> otherViews) {
        // Clearing first means no reference from an earlier registration survives the replacement.
        this.clear();
        this.parentGroup = new WeakReference<ViewGroup>(parentGroup);
        this.feedViews = new WeakReference<List<View>>(feedViews);
        this.otherViews = new WeakReference<List<View>>(otherViews);
    }

    public List<View> getFeedViews() {
        // Returns null when nothing was set, after clear, or once the list has been collected.
        return null == feedViews ? null : feedViews.get();
    }

    public ViewGroup getParentGroup() {
        return null == parentGroup ? null : parentGroup.get();
    }
}
