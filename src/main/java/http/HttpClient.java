package http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HTTP requests on a pool of background threads.
 */
public class HttpClient {

    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static HttpRequest.Builder newRequest() {
        return new HttpRequest.Builder();
    }
}
