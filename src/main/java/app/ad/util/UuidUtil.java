/*
 * A random UUID as 32 hex characters, with the hyphens removed.
 */
package app.ad.util;

import java.util.UUID;

public class UuidUtil {

    public static String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
