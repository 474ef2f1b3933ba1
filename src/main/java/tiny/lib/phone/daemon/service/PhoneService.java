/*
 * Intent service whose one action makes sure a daemon of a suitable version runs, connects the
 * client singleton, and then clears StartupReceiver's pending flag.
 */
package tiny.lib.phone.daemon.service;

import android.content.Context;
import android.content.Intent;

import tiny.lib.misc.app.ExIntentService;
import tiny.lib.misc.text.MarketLauncher;

public class PhoneService extends ExIntentService {

	private static final String ACTION_START_DAEMON = "PhoneService.ACTION_START_DAEMON";

	public PhoneService() {
		this.rethrowErrors = true;
		this.redeliverIntent = false;
		// Errors are rethrown, and the service is not restarted or redelivered after its process
		// is killed.
		this.returnFlags = START_NOT_STICKY;
	}

	@Override
	public final void onHandleIntent(final Intent intent) {
		if (intent != null) {
			if (ACTION_START_DAEMON.equals(intent.getAction())) {
				DaemonService.InstanceHolder.instance.startServiceIfNeeded();
				DaemonService.InstanceHolder.instance.connect();
				// Cleared after connecting, so a later startService call may send a new startup
				// broadcast.
				StartupReceiver.requested = false;
			}
		}
	}

	public static void startDaemon(final Context context) {
		context.startService(MarketLauncher.createIntent(PhoneService.class).setAction(ACTION_START_DAEMON));
	}

}
