/*
 * Wraps the raw bytes that HttpRequest.send writes as a POST body.
 */
package http;

public class RequestBody {

    public final byte[] content;

    public RequestBody(byte[] content) {
        this.content = content;
    }
}
