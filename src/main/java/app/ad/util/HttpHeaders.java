/*
 * Headers for the SDK's form-encoded requests, stamping each one with the SDK version.
 */
package app.ad.util;

import constant.AdConstants;
import http.Headers;

public class HttpHeaders {

    public static Headers buildHeaders() {
        return new Headers()
                .add("Content-Type", "application/x-www-form-urlencoded")
                .add("X-Sdk-Version", AdConstants.SDK_VERSION);
    }
}
