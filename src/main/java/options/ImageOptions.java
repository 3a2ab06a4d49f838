package options;

/**
 * Options of an image load: the timeouts in ms.
 */
public class ImageOptions {

    public static final ImageOptions DEFAULT_OPTIONS = new ImageOptions(5000);

    public final int timeout;

    public ImageOptions(int timeout) {
        this.timeout = timeout;
    }
}
