/*
 * Carries one request's settings as public fields that Builder fills in. Builder.execute submits
 * the request to HttpClient's shared executor, whose pool thread then calls run. run calls send,
 * which opens the connection, applies timeouts and headers, writes any body, and reads the whole
 * reply into an HttpResponse. The connection is disconnected on both the success and the exception
 * path.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One HTTP request on HttpURLConnection: a POST when it has a body, else a GET. execute() runs it
 * on HttpClient's threads and hands the outcome to the callback there; a transport failure gives
 * onFailure(-1, message).
 */
public class HttpRequest implements Runnable {

    public String url;
    public RequestBody body;
    public Headers headers;
    /**
     * Both timeouts are in milliseconds, as HttpURLConnection takes them, and default to 5000.
     */
    public int connectTimeout = 5000;
    public int readTimeout = 5000;
    /**
     * May be null; run then drops the outcome without reporting it anywhere.
     */
    public Callback callback;

    public interface Callback {
        void onFailure(int code, String message);

        void onResponse(HttpResponse response);
    }

    @Override
    public void run() {
        HttpResponse response;
        try {
            response = send();
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(-1, e.toString());
            }
            return;
        }
        // onResponse is called outside the try, so an exception thrown by the callback itself is
        // not turned into onFailure.
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    public HttpResponse send() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // Headers are set before the body is written, because request properties can no longer
            // be changed once getOutputStream has connected.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.values.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A body whose content is null counts as no body, so the request stays the default
            // GET.
            if (body != null && body.content != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.content);
                out.close();
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and above come through the error stream, which may be null; the
            // response then carries an empty byte array rather than a null body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(code, in == null ? new byte[0] : readAll(in));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads until end of stream, at most 8192 bytes per read, and closes the stream when done; a
     * 20000-byte reply therefore takes at least three reads.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Each Builder owns one fresh HttpRequest; calling execute twice submits that same object
     * twice.
     */
    public static class Builder {
        public final HttpRequest request = new HttpRequest();

        public Builder url(String url) {
            request.url = url;
            return this;
        }

        public Builder body(RequestBody body) {
            request.body = body;
            return this;
        }

        public Builder headers(Headers headers) {
            request.headers = headers;
            return this;
        }

        public Builder connectTimeout(int timeout) {
            request.connectTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            request.readTimeout = timeout;
            return this;
        }

        public Builder callback(Callback callback) {
            request.callback = callback;
            return this;
        }

        /**
         * Returns at once; the callback runs later on a pool thread, not on the caller's thread.
         */
        public void execute() {
            HttpClient.EXECUTOR.execute(request);
        }
    }
}
