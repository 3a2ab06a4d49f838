/*
 * Entry point for image loads: with wraps a context and load starts an ImageRequest bound to that
 * context and a URL.
 */
package image;

import android.content.Context;

public class ImageLoader {

    public final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Builds a new loader on every call; nothing is shared between loaders.
     */
    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageRequest load(String url) {
        return new ImageRequest(context, url);
    }
}
