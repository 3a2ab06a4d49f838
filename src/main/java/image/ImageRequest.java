/*
 * into tells the target the load started, then fetches the URL on HttpClient's pool, using the
 * options' timeout for both connect and read. The network callback decodes a 200 reply into a
 * Bitmap and passes either a drawable or null to deliver. deliver switches to the main thread
 * before touching the target, so target callbacks never run on the pool thread.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.ad.util.HandlerUtil;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;
import options.ImageOptions;
import target.ImageTarget;

/**
 * Downloads one image and decodes it; the target hears of it on the main thread.
 */
public class ImageRequest {

    public final Context context;
    public final String url;
    /**
     * Used unless apply replaces it; its timeout is read when into runs, not when apply is called.
     */
    public ImageOptions options = ImageOptions.DEFAULT_OPTIONS;

    public ImageRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public ImageRequest apply(ImageOptions options) {
        this.options = options;
        return this;
    }

    /**
     * A status other than 200 or bytes that are no image fail the load.
     */
    public void into(final ImageTarget<Drawable> target) {
        // Called on the caller's thread before any network work starts.
        target.onLoadStarted(null);
        HttpClient.newRequest()
                .url(url)
                .connectTimeout(options.timeout)
                .readTimeout(options.timeout)
                .callback(new HttpRequest.Callback() {
                    @Override
                    public void onFailure(int code, String message) {
                        // Transport failures end in onLoadFailed, the same as a bad status or
                        // undecodable bytes.
                        deliver(target, null);
                    }

                    @Override
                    public void onResponse(HttpResponse response) {
                        Bitmap bitmap = null;
                        if (response.code() == 200 && response.body() != null) {
                            byte[] bytes = response.body().bytes;
                            // decodeByteArray returns null for bytes it cannot decode, which leads
                            // to onLoadFailed.
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        }
                        // The drawable takes the stored context's Resources, so that context must
                        // be non-null for a successful load.
                        deliver(target, bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap));
                    }
                })
                .execute();
    }

    private void deliver(final ImageTarget<Drawable> target, final Drawable drawable) {
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null drawable means failure; exactly one of the two target callbacks runs per
                // load.
                if (drawable != null) {
                    target.onResourceReady(drawable, null);
                } else {
                    target.onLoadFailed(null);
                }
            }
        });
    }
}
