/*
 * Holds a status code and the reply bytes read by HttpRequest.send.
 */
package http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class HttpResponse {

    public final int code;
    public final Body body;

    public HttpResponse(int code, byte[] body) {
        this.code = code;
        // body is null only when the constructor gets null bytes; send always passes an array,
        // possibly empty.
        this.body = body == null ? null : new Body(body);
    }

    public int code() {
        return code;
    }

    public Body body() {
        return body;
    }

    public static class Body {
        public final byte[] bytes;

        public Body(byte[] bytes) {
            this.bytes = bytes;
        }

        /**
         * Decodes the bytes as UTF-8, whatever charset the server named.
         */
        public String string() throws IOException {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
