/*
 * Works through a list of StartupOptions on its own handler thread, restarting the root daemon
 * with each and polling the SIM slot states until one is connected. Each WHAT_START_DAEMON message
 * runs one attempt, using arg1 as the option index. A connected slot ends with onResult. Otherwise
 * onRetry is called, and WizardProgressView answers it by sending the next index, until the index
 * passes the list and onFinished fires. Progress is reported in percent, and cancel stops the
 * sequence at the next check.
 */
package tiny.lib.phone.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.AnyThread;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import tiny.config.ConsentGate;
import tiny.config.RtServiceHolder;
import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.sysprop.SystemProperties;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.phone.R;
import tiny.lib.phone.daemon.logging.StartupOptions;
import tiny.lib.phone.daemon.service.DaemonService;
import tiny.lib.phone.utils.phoneroot.RootDaemon;

/**
 * Tries the startup options one after another until a SIM slot gets connected.
 */
@AnyThread
public final class DaemonStartWizard implements Handler.Callback {

	/**
	 * Events of one wizard run. All except onRetry are only reported; onRetry is expected to queue
	 * the next attempt.
	 */
	public interface WizardListener {
		@AnyThread
		void onStart(@NonNull DaemonStartWizard source);

		@AnyThread
		void onProgress(@IntRange(from = 0, to = 100) int progress);

		@AnyThread
		void onResult(@Nullable int[] statuses, @NonNull DaemonStartWizard inside);

		@AnyThread
		void onFinished(@NonNull DaemonStartWizard inside);

		@AnyThread
		void onError(@NonNull DaemonStartWizard source, @Nullable Exception e);
		
		@AnyThread
		void onRetry(@NonNull DaemonStartWizard source);
	}

	/**
	 * Forwards progress to views via ExFactory.post and reduces the outcome to onConnected,
	 * onSuccess or onFailure. percentText may be null.
	 */
	public abstract static class WizardProgressView implements WizardListener {

		final TextView statusText;
		final ProgressBar progressBar;
		final TextView percentText;

		@UiThread
		public WizardProgressView(@NonNull final TextView statusText, @NonNull final ProgressBar progressBar, final TextView percentText) {
			this.statusText = statusText;
			this.progressBar = progressBar;
			this.percentText = percentText;
		}

		@Override
		public final void onStart(@NonNull final DaemonStartWizard wizard) {
			ExFactory.post(new Runnable() {
				@Override
				public final void run() {
					// Shows the attempt as one-based: attempt 0 with 11 options reads as 1 of 11.
					statusText.setText(ExFactory.getString(R.string.wizardRunningDetection,
							Integer.valueOf(wizard.attempt.get() + 1), Integer.valueOf(wizard.options.size())));
					progressBar.setIndeterminate(true);
					progressBar.setProgress(0);
					if (null != percentText) {
						percentText.setText(null);
					}
				}
			});
		}

		@Override
		public final void onProgress(@IntRange(from = 0, to = 100) final int progress) {
			ExFactory.post(new Runnable() {
				@Override
				public final void run() {
					progressBar.setIndeterminate(false);
					progressBar.setProgress(progress);
					if (null != percentText) {
						// For example, progress 42 prints "42/100".
						percentText.setText(String.format("%s/100", Integer.valueOf(progress)));
					}
				}
			});
		}

		@Override
		public final void onResult(@Nullable final int[] statuses, @NonNull final DaemonStartWizard inside) {
			ExFactory.post(new Runnable() {
				@Override
				public final void run() {
					onConnected();
				}
			});
		}

		@Override
		public final void onFinished(@NonNull final DaemonStartWizard inside) {
			ExFactory.post(new Runnable() {
				@Override
				public final void run() {
					onSuccess();
				}
			});
		}

		@Override
		public final void onError(@NonNull final DaemonStartWizard source, final Exception e) {
			ExFactory.post(new Runnable() {
				@Override
				public final void run() {
					onFailure(e);
				}
			});
		}

		@Override
		public final void onRetry(@NonNull final DaemonStartWizard source) {
			// Sent straight to the wizard's handler rather than posted, so the next attempt queues
			// on the wizard thread. attempt 0 becomes 1, and options.get(1) is tried next.
			source.handler.obtainMessage(WHAT_START_DAEMON, source.attempt.incrementAndGet(), 0).sendToTarget();
		}

		@AnyThread
		protected abstract void onConnected();

		@AnyThread
		protected abstract void onSuccess();

		@AnyThread
		protected abstract void onFailure(final Exception e);
	}

	private static final int WHAT_START_DAEMON = 1;

	/**
	 * The elapsed-time suffix gives each wizard a distinct thread name, and messages are handled
	 * by handleMessage below.
	 */
	public Handler handler = ExExecutor.getNamedHandler(DaemonStartWizard.class.getSimpleName() + Long.toString(SystemClock.elapsedRealtime()), this);

	/**
	 * Index of the option being tried; only WizardProgressView.onRetry advances it.
	 */
	public final AtomicInteger attempt = new AtomicInteger(0);

	/**
	 * Dereferenced without a null check in handleMessage, so it must be set before the first
	 * message arrives.
	 */
	public WizardListener listener;
	/**
	 * Order is the order of trial; platform-specific entries are placed first.
	 */
	List<StartupOptions> options = new ArrayList<StartupOptions>();

	private final AtomicBoolean cancelled = new AtomicBoolean(false);

	@UiThread
	public DaemonStartWizard() {
		// Missing or unreadable properties come back as "unknown", so the checks below never see
		// null.
		final String platform = getProp("ro.board.platform");
		final String brand = getProp("ro.product.brand");
		getProp("ro.product.board");
		getProp("ro.multisim.simslotcount");

		// This yields 11 options on exynos, 10 on msm Samsung devices and 9 elsewhere.
		if (platform.contains("exynos")) {
			TinyLog.warnWithArg(DaemonStartWizard.class.getSimpleName(), "Using exynos specific startup...");
			options.add(createOption(1, true, false));
			options.add(createOption(1, true, false));

		} else if (platform.startsWith("msm") && brand.equalsIgnoreCase("samsung")) {
			TinyLog.warnWithArg(DaemonStartWizard.class.getSimpleName(), "Using msm sammy specific startup...");
			options.add(createOption(1, true, false));
		}

		options.add(createOption(0, false, false));
		options.add(createOption(0, true, false));
		options.add(createOption(0, true, true));

		options.add(createOption(2, false, false));
		options.add(createOption(2, true, false));
		options.add(createOption(2, true, true));
		options.add(createOption(1, false, false));
		options.add(createOption(1, true, false));
		options.add(createOption(1, true, true));
	}

	@NonNull
	public static String getProp(String property) {
		try {
			final String value = SystemProperties.getProperty(property);
			if (null != value) {
				return value;
			}

		} catch (Throwable e) {
			TinyLog.warnWithArgs(DaemonStartWizard.class.getSimpleName(), "getProp", e);
		}

		return "unknown";
	}

	/**
	 * wizardOptions and userOptions receive identical values, and active is always true.
	 */
	private static StartupOptions createOption(final int startType, final boolean ignoreBg, final boolean doEbm) {
		final StartupOptions result = new StartupOptions();
		result.useWizard = true;
		result.wizardOptions.slot = startType;
		result.wizardOptions.enabled = ignoreBg;
		result.wizardOptions.active = true;
		result.wizardOptions.skipCheck = doEbm;

		result.userOptions.slot = startType;
		result.userOptions.enabled = ignoreBg;
		result.userOptions.active = true;
		result.userOptions.skipCheck = doEbm;

		return result;
	}

	/**
	 * Takes effect only at the checks in handleMessage; a running start call or sleep is not
	 * interrupted.
	 */
	public final void cancel() {
		this.cancelled.set(true);
	}

	@Override
	public final boolean handleMessage(final Message msg) {
		// Messages with any other what are ignored, yet still reported as handled.
		if (WHAT_START_DAEMON == msg.what) {
			final int index = msg.arg1;
			try {
				if (!this.cancelled.get()) {
					if (index < options.size()) {
						listener.onStart(DaemonStartWizard.this);
						final StartupOptions option = options.get(index);
						try {
							ExExecutor.submit(new Callable<Object>() {
								@Override
								public Object call() {
									// lastResult is reset first so a value from an earlier attempt
									// is not mistaken for this one.
									RootDaemon.ServiceHolder.instance.lastResult = -1;
									RootDaemon.ServiceHolder.instance.startWith(option);
									return null;
								}
							}).get(TimeUnit.SECONDS.toMillis(30L), TimeUnit.MILLISECONDS);
						} catch (final Exception e) {
							// Any failure, including the 30 s timeout, ends the run through
							// onError with no retry.
							listener.onError(DaemonStartWizard.this, e);
							return true;
						}

						// True only when the ConsentGate service exists and is both allowed and
						// enabled. Then the running service is shut down and given 5 s before
						// polling.
						if (isDaemonReady()) {
							listener.onProgress(5);
							DaemonService.InstanceHolder.instance.shutdownService();
							SystemClock.sleep(5000L);
						}

						listener.onProgress(10);

						// Resets lastResult and asks for the version off this thread, so a
						// blocking call cannot hold up the polling below.
						ExExecutor.submitCached(new Runnable() {
							@Override
							public final void run() {
								try {
									DaemonService.InstanceHolder.instance.lastResult = -1;
									DaemonService.InstanceHolder.instance.getVersion2();
								} catch (final Exception e) {
									TinyLog.warnWithArgs(DaemonStartWizard.class.getSimpleName(), "run()", e);
								}
							}
						});

						listener.onProgress(20);
						SystemClock.sleep(5000L);
						listener.onProgress(25);

						// steps-- >= 0 runs with steps from 74 down to -1, which is 76 one-second
						// polls.
						int steps = 75;
						while (steps-- >= 0) {
							if (cancelled.get()) {
								break;
							}

							SystemClock.sleep(1000L);
							final int[] statuses = getSlotStatuses();
							// The first poll shows 26. The last, at steps -1, would give 101 and
							// is clamped to 100.
							listener.onProgress(Math.min(100, 100 - steps));
							boolean allClosed = true;
							for (final int status : statuses) {
								if (7 != status) {
									allClosed = false;
									break;
								}
							}
							if (hasConnectedSlot(statuses) || allClosed) {
								// shorten the remaining wait
								steps = Math.min(10, steps);
							}
						}

						if (cancelled.get()) {
							return true;
						}

						// Read again after the loop, so a connection lost during the shortened
						// wait leads to a retry.
						final int[] statuses = getSlotStatuses();
						if (hasConnectedSlot(statuses)) {
							listener.onResult(statuses, DaemonStartWizard.this);
						} else {
							listener.onRetry(DaemonStartWizard.this);
						}

					} else {
						listener.onFinished(DaemonStartWizard.this);
					}
				}

			} catch (final Exception e) {
				// Any unexpected exception moves on to the next option instead of stopping the
				// run.
				TinyLog.warnWithArgs(DaemonStartWizard.class.getSimpleName(), "startRunning()", e);
				listener.onRetry(DaemonStartWizard.this);
			}
		}
		return true;
	}

	private static boolean isDaemonReady() {
		// Returns false when there is no service or the lookup throws.
		try {
			final ConsentGate service = RtServiceHolder.getInstance().getService();
			return null != service && service.isAllowed() && service.isEnabled();
		} catch (final Exception e) {
			return false;
		}
	}

	private static boolean hasConnectedSlot(final int[] statuses) {
		for (final int status : statuses) {
			if (1 == status) {
				return true;
			}
		}
		return false;
	}

	@NonNull
	private static int[] getSlotStatuses() {
		int[] statuses;

		try {
			if (DaemonService.isServiceAlive2() &&
					DaemonService.InstanceHolder.instance.isServiceAlive()) {
				final int count = DaemonService.InstanceHolder.instance.getSimSlotsCount();
				if (count > 0) {
					statuses = new int[count];
					for (int i = 0; i < count; i++) {
						statuses[i] = DaemonService.InstanceHolder.instance.getSimStateOf(i);
					}
				} else {
					statuses = new int[] { 5 };
				}

			} else {
				statuses = new int[] { 5 };
			}

		} catch (final Exception e) {
			statuses = new int[] { 5 };
		}

		return statuses;
	}
}
