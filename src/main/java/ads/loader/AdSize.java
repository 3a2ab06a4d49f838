package ads.loader;

/**
 * The legal ad sizes in dp. A requested size maps to the legal size of the nearest aspect ratio,
 * when that ratio is within 10% of the requested one; else to ILLEGAL_SIZE.
 */
public class AdSize {

    public static final AdSize ILLEGAL_SIZE = new AdSize(0, 0);

    public static final AdSize[] LEGAL_SIZES = {
            new AdSize(320, 50),
            new AdSize(320, 100),
            new AdSize(480, 320),
            new AdSize(640, 360),
            new AdSize(300, 250),
            new AdSize(300, 300),
            new AdSize(300, 450),
            new AdSize(360, 640),
    };

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize of(float width, float height) {
        if (width <= 0 || height <= 0) {
            return ILLEGAL_SIZE;
        }
        float ratio = width / height;
        AdSize best = ILLEGAL_SIZE;
        float bestDiff = Float.MAX_VALUE;
        for (AdSize size : LEGAL_SIZES) {
            float diff = Math.abs((float) size.width / size.height - ratio) / ratio;
            if (diff <= 0.1f && diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
