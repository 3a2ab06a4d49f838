package example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServerStub;

/**
 * Runs ExampleActivity under Robolectric, which stands in for the device, against the stand-in
 * ad server on the port given as -Dexample.port (default 8099), until the banner is exposed and
 * the feed ad is loaded (and the exposure has reached the server) or 20 s pass.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws InterruptedException {
        AdServerStub server = AdServerStub.start(Integer.getInteger("example.port", 8099));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra(ExampleActivity.EXTRA_CONFIG, server.configJson());
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
            long end = System.currentTimeMillis() + 20_000;
            while (!done(activity) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            server.await("track show", 2000);
            assertTrue("the banner was not exposed or the feed ad not loaded: " + activity.events, done(activity));
        } finally {
            server.stop();
        }
    }

    private static boolean done(ExampleActivity activity) {
        return activity.events.contains("banner exposed") && activity.events.contains("feed ad loaded: placement example-feed");
    }
}
