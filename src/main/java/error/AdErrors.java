/*
 * Static factory that builds an AdError from a code and a message.
 */
package error;

public class AdErrors {

    public static AdError create(int code, String message) {
        return new AdError(code, message);
    }
}
