/*
 * Restarts the root daemon with the options held by a DaemonController, waits for the daemon
 * service to respond, then reports through the controller's StartCallback. runTask blocks for at
 * least 16 seconds, with fixed sleeps and a polling loop, and sets failed. onBegin turns failed
 * into onCancelled.
 */
package tiny.lib.phone.utils;

import android.os.SystemClock;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.phone.daemon.service.DaemonService;
import tiny.lib.phone.utils.phoneroot.RootDaemon;

@AnyThread
public final class DaemonStartTask extends DialogUtils.ProgressTask {

	/**
	 * daemon is read from this controller when runTask runs, not when the task is built.
	 */
	final DaemonController controller;
	final DaemonController.StartCallback callback;
	/**
	 * Set only in runTask and read in onBegin.
	 */
	private boolean failed = false;

	@UiThread
	public DaemonStartTask(@NonNull DaemonController controller, @NonNull DaemonController.StartCallback callback) {
		this.controller = controller;
		this.callback = callback;
	}

	@Override
	public final void runTask(@NonNull final DialogUtils.ProgressController controller) {
		try {
			// In the worst case the order is 2 s wait, restart, shutdown of a running service, 2 s
			// wait, up to 25 s polling, then 12 s before the final check: about 41 s in all.
			SystemClock.sleep(2000L);
			RootDaemon.ServiceHolder.instance.startWith(this.controller.daemon);
			if (DaemonService.isServiceAlive2()) {
				DaemonService.InstanceHolder.instance.shutdownService();
			}

			SystemClock.sleep(2000L);

			// The result is discarded. Running it on the cached executor keeps a blocking call
			// from stalling the polling loop below.
			ExExecutor.submitCached(new Runnable() {
				@Override
				public final void run() {
					DaemonService.InstanceHolder.instance.getVersion2();
				}
			});

			// Allows at most 25 one-second sleeps and stops early as soon as the service answers.
			// onDone is posted whether or not it did.
			int tries = 25;
			while (tries-- > 0 && !DaemonService.InstanceHolder.instance.isServiceAlive()) {
				SystemClock.sleep(1000L);
			}

			ExFactory.post(new Runnable() {
				@Override
				public final void run() {
					callback.onDone();
				}
			});

			SystemClock.sleep(12000L);
			// onDone has already been posted, so a service that drops within these 12 s produces
			// onCancelled after onDone.
			failed = !DaemonService.InstanceHolder.instance.isServiceAlive();
		} catch (final Exception e) {
			TinyLog.warnWithArgs(DaemonController.class.getSimpleName(), "run()", e);

			// Any exception, including one from startWith, counts as failure.
			failed = true;
		}
	}

	@Override
	public final void onBegin(@NonNull final DialogUtils.ProgressController controller) {
		super.onBegin(controller);
		if (failed) {
			callback.onCancelled();
		}
	}
}
