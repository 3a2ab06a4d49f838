package size;

/**
 * The size an ad type derives from the requested width; none does yet.
 */
public class AdSizeInfo {
}
