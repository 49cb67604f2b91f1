/*
 * Starts AlarmIntentService for an incoming broadcast only when NetworkManager reports a connected
 * network under the current wifi-only preference; when offline the broadcast is dropped and
 * nothing here retries it.
 */
package skw.android.apps.finance.forexalarm.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import skw.android.apps.finance.forexalarm.service.AlarmIntentService;
import skw.android.apps.finance.forexalarm.web.NetworkManager;

public class AlarmIntentServiceReceiver extends BroadcastReceiver {
    private static final String LOG = "AlarmIntentServiceReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkManager networkManager = new NetworkManager(context);
        if (networkManager.isOnline()) {
            Intent alarmIntentService = new Intent(context, AlarmIntentService.class);
            context.startService(alarmIntentService);
        }
    }
}
