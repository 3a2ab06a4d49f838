package errorcode;

import app.ad.util.Logger;

/**
 * Maps a slot's config status to a request error. A status of 2 (the slot is stopped, see
 * AdConfigCache.getAdStatus) blocks the request with 20046.
 */
public class ErrorCodeHelper {

    public static final int STATUS_OK = 0;
    public static final int STATUS_STOPPED = 2;

    private static final ErrorCodeHelper INSTANCE = new ErrorCodeHelper();

    public static ErrorCodeHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @param hasStatus true when status is the slot's config status; other callers pass a value
     *                  that carries no status, which is never blocked
     */
    public int getStatus(boolean hasStatus, int status) {
        return hasStatus && status == STATUS_STOPPED ? STATUS_STOPPED : STATUS_OK;
    }

    public boolean isError(int code, String id) {
        if (code == STATUS_OK) {
            return false;
        }
        Logger.warn("[load] slot " + id + " is stopped, status " + code);
        return true;
    }

    public int getErrorCode(int code) {
        return code == STATUS_STOPPED ? 20046 : 0;
    }
}
