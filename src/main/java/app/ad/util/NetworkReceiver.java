/*
 * Broadcast receiver whose only action is an info log line saying whether the network is
 * available, visible only with debug logging on.
 */
package app.ad.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.NetworkUtils;

/**
 * Logs each change of the network state.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("[net] available: " + NetworkUtils.isNetworkAvailable(context));
    }
}
