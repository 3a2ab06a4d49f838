package error;

/**
 * An error handed to the app: a code and a message. A message-only error has code -1.
 */
public class AdError {
    public final int code;
    public final String message;

    public AdError(String message) {
        this(-1, message);
    }

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + '}';
    }
}
