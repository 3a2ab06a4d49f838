/*
 * When run, passes a successful parsed AdResponse and the callback's AdData to the load listener;
 * LoadCallback posts it on the main thread.
 */
package ads.loader;

import model.AdResponse;

public class ResultRunnable implements Runnable {

    public final AdResponse response;
    public final LoadCallback outer;

    public ResultRunnable(LoadCallback outer, AdResponse response) {
        this.response = response;
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.listener.onLoadResponse(response, outer.data);
    }
}
