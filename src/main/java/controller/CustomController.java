package controller;

/**
 * Handed in by the app through InitConfig: the device identifiers the SDK may use. Override what
 * the app can provide.
 */
public abstract class CustomController {

    public String getOaid() {
        return null;
    }

    public String getImei() {
        return null;
    }

    /**
     * True when the app may not read the imei, so an empty imei is no error.
     */
    public boolean isImeiOptional() {
        return false;
    }
}
