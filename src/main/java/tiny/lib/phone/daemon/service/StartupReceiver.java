/*
 * Decides by ordered broadcast which installed package starts the daemon. requestStartup sends
 * ACTION_REQUEST_STARTUP with a result bundle naming this package and version 147. Receivers along
 * the order may overwrite the bundle, and StartupResultReceiver, which runs last, starts the
 * daemon only if the final bundle names this package. The static requested flag stops a second
 * request while one is pending. It is cleared when the result arrives, when PhoneService handles
 * the start, or on ACTION_STOPPED.
 */
package tiny.lib.phone.daemon.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.BundleBuilder;
import tiny.lib.misc.text.StringUtils;

public class StartupReceiver extends BroadcastReceiver {

	private static final String ACTION_REQUEST_STARTUP = "fennevio.phone.daemon.ACTION_REQUEST_STARTUP";
	private static final String ACTION_STARTED = "fennevio.phone.daemon.ACTION_STARTED";
	private static final String ACTION_STOPPED = "fennevio.phone.daemon.ACTION_STOPPED";

	static final class StartupResultReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			TinyLog.debugWithArgs("ResultReceiver", "onReceive(%s)", intent);
			if ((intent != null) && (ACTION_REQUEST_STARTUP.equals(intent.getAction()))) {
				final Bundle bundle = getResultExtras(true);
				final String receivedPkgName = bundle.getString("package_name");
				final int receivedVersion = bundle.getInt("daemon_version", 0);

				TinyLog.debugWithArgs("ResultReceiver", "onReceive(): got pkg :%s, ver: %s", receivedPkgName, receivedVersion);

				// Check if our request to start was approved. If so - start the service
				if (StringUtils.isNotEmpty(receivedPkgName) && (receivedVersion != 0) && receivedPkgName.equals(context.getPackageName())) {
					TinyLog.debugWithArg("ResultReceiver", "onReceive(): starting service...");
					PhoneService.startDaemon(context);
				}

				// Cleared whether or not the request was approved, so a later request can be sent.
				StartupReceiver.requested = false;
			}
		}
	}

	/**
	 * Static, so it lasts only as long as the process.
	 */
	static boolean requested = false;

	/**
	 * Broadcasts a startup request; the service is started if the request comes back approved for this package.
	 */
	static void requestStartup() {
		if (!requested) {
			requested = true;
			// Ordered delivery runs receivers one at a time, each seeing the extras left by the
			// one before; the StartupResultReceiver passed here gets the final bundle.
			AppResources.context.sendOrderedBroadcast(
					new Intent(ACTION_REQUEST_STARTUP).putExtra("starter", AppResources.context.getPackageName()), null,
					new StartupResultReceiver(), null, Activity.RESULT_OK, null, createRequestBundle());
		}
		else {
			TinyLog.verboseWithArg("PhoneDaemonBroadcastReceiver", "Startup already requested");
		}
	}

	private static Bundle createRequestBundle() {
		//@formatter:off
		return	new BundleBuilder()
						.addString("package_name", AppResources.context.getPackageName())
						.addInt("daemon_version", 147)
				.bundle;
		//@formatter:on
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent != null) {
			if (ACTION_REQUEST_STARTUP.equals(intent.getAction())) {
				final String intentStarter = intent.getStringExtra("starter");
				final Bundle bundle = getResultExtras(true);
				final String namePrefix = bundle.getString("package_name");
				final int daemonVersion = bundle.getInt("daemon_version", 0);

				TinyLog.debugWithArgs("PhoneDaemonBroadcastReceiver", "Received start request: starter: %s", intentStarter);

				// A newer version, or the same version from another package, keeps the startup
				if (!((daemonVersion < 147) || (daemonVersion == 147) &&
						AppResources.context.getPackageName().equals(namePrefix))) {
					TinyLog.debugWithArg("PhoneDaemonBroadcastReceiver", "Not our startup.");
					return;
				}

				// Claim the startup for this package
				setResultExtras(createRequestBundle());

				// The request came from another package, so request our own startup
				if (!AppResources.context.getPackageName().equals(intentStarter)) {
					TinyLog.debugWithArg("PhoneDaemonBroadcastReceiver", "Requesting own startup...");

					// Does nothing when a request of this package is already pending.
					requestStartup();
					return;
				}
			}
			else if (ACTION_STARTED.equals(intent.getAction())) {
				onDaemonStarted(context);
			}
			else if (ACTION_STOPPED.equals(intent.getAction())) {
				requested = false;
			}

		}
	}

	/**
	 * Called when the daemon broadcasts that it has started.
	 */
	protected void onDaemonStarted(final Context context) {
		TinyLog.debugWithArg("PhoneDaemonBroadcastReceiver", "onDaemonStarted()");
	}
}
