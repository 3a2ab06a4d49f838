package common;

import ad.core.SdkInitializer;
import app.ad.util.UuidUtil;
import report.AdErrorReporter;

/**
 * Starts a session: a new session id, reported as a "session" event.
 */
public class SessionStarter {

    public static volatile String sessionId;

    public static void start(String appId) {
        sessionId = UuidUtil.randomId();
        AdErrorReporter.send("session", appId, sessionId);
    }

    public static void start() {
        start(SdkInitializer.getAppId());
    }
}
