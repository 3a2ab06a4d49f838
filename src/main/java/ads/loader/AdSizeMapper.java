package ads.loader;

import java.util.HashMap;
import java.util.Map;

import constant.AdConstants;

/**
 * The size fields of a report, and the style of a size.
 */
public class AdSizeMapper {

    public static Map<String, String> map(AdConstants.AdType adType, String name, int width, int height) {
        Map<String, String> map = new HashMap<>();
        map.put("adt", String.valueOf(adType == null ? AdConstants.AdType.UNKNOWN.getValue() : adType.getValue()));
        map.put("name", name == null ? "" : name);
        map.put("w", String.valueOf(width));
        map.put("h", String.valueOf(height));
        map.put("style", String.valueOf(getStyle(width, height)));
        return map;
    }

    /**
     * 1 plus the index of the legal size the size maps to, 0 for an illegal size.
     */
    public static int getStyle(float width, float height) {
        AdSize size = AdSize.of(width, height);
        for (int i = 0; i < AdSize.LEGAL_SIZES.length; i++) {
            if (AdSize.LEGAL_SIZES[i] == size) {
                return i + 1;
            }
        }
        return 0;
    }
}
