/*
 * Turns broadcasts into UpdateService commands. Boot completion starts the service with
 * ACTION_BOOT_COMPLETED, and a daemon start sends ACTION_CONFIG_CHANGED with daemon_started set;
 * StartupReceiver handles every other broadcast.
 */
package fennevio.apps.security.firewall.components;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import fennevio.apps.security.firewall.phone.UpdateService;

import tiny.lib.log.TinyLog;
import tiny.lib.phone.daemon.service.StartupReceiver;

/**
 * Starts the update service on boot and when the daemon has started.
 */
public class EventsReceiver extends StartupReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TinyLog.debugWithArgs("EventsReceiver", "onReceive(): %s", intent);
        // A null intent or any other action goes to the base receiver unchanged.
        if(intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            intent = UpdateService.createActionIntent("ACTION_BOOT_COMPLETED");
            ContextCompat.startForegroundService(context, intent);
        }
        else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public final void onDaemonStarted(Context context) {
        // The base handling runs first, and only then is the update service started in the
        // foreground.
        super.onDaemonStarted(context);
        Intent intent = UpdateService.createActionIntent("ACTION_CONFIG_CHANGED"); 
        intent.putExtra("daemon_started", true);
        ContextCompat.startForegroundService(context, intent);
    }
}
