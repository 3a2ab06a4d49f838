package constant;

/**
 * Constants shared by the SDK: ad types, platforms, actions, defaults and the foreground flag.
 */
public class AdConstants {

    public static final String SDK_VERSION = "1.0.0";

    public static final int DEFAULT_SLOT_ID = 0;
    public static final String DEFAULT_SLOT_NAME = "default";
    public static final int DEFAULT_AD_TYPE = 1;

    /**
     * True while at least one activity of the app is started; kept by ActivityTracker.
     */
    public static volatile boolean isForeground;

    /**
     * The order matters: reports send the ordinal.
     */
    public enum AdType {
        UNKNOWN(0),
        BANNER(1),
        SPLASH(2),
        REWARD(3),
        FEED(4),
        INTERSTITIAL(5);

        public final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AdPlatform {
        AN
    }

    public enum AdAction {
        AD,
        CLOSE
    }

    /**
     * Returns UNKNOWN for a value that no type has.
     */
    public static AdType fromValue(int value) {
        for (AdType type : AdType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return AdType.UNKNOWN;
    }
}
