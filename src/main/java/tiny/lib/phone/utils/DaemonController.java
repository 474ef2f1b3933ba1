/*
 * Reads the root daemon's startup options behind a timed progress dialog and builds a coloured,
 * multi-line status report of the daemon service and its SIM slots. start fetches the options from
 * RootDaemon into the public daemon field, which DaemonStartTask later hands back to RootDaemon
 * when restarting. buildStatusText queries DaemonService on the calling thread and never throws;
 * any failure becomes a red "not running" line.
 */
package tiny.lib.phone.utils;

import android.support.annotation.AnyThread;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.ExFactory;
import tiny.lib.phone.R;
import tiny.lib.phone.daemon.logging.StartupOptions;
import tiny.lib.phone.daemon.service.DaemonService;
import tiny.lib.phone.utils.phoneroot.RootDaemon;

@AnyThread
public final class DaemonController {

	/**
	 * Outcome of start: onSuccess gets the fetched options, onFailure is called when none are
	 * held.
	 */
	public interface RunCallback {
		@AnyThread
		void onSuccess(@NonNull StartupOptions options);
		@AnyThread
		void onFailure();
	}

	/**
	 * Used by DaemonStartTask: onDone once the service answers or the wait runs out, onCancelled
	 * when the task ends in failure.
	 */
	public interface StartCallback {
		@AnyThread
		void onCancelled();
		@AnyThread
		void onDone();
	}

	/**
	 * Written by start and read by DaemonStartTask. It is not cleared before a fetch, so when the
	 * daemon is not alive or the fetch throws, a value from an earlier call remains and start
	 * reports success with it.
	 */
	public StartupOptions daemon;

	/**
	 * The span covers exactly the text just appended. With a builder of length 5 and "Running"
	 * appended, it spans 5 to 12. SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start take
	 * the colour but not text added after the end.
	 */
	private static SpannableStringBuilder appendSpan(@NonNull SpannableStringBuilder builder, @NonNull CharSequence text, @NonNull Object span) {
		final int start = builder.length();
		builder.append(text);
		builder.setSpan(span, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * runTask asks for options only when the daemon reports itself alive. Exceptions are logged
	 * and swallowed, so any failure shows up only as a null daemon in onBegin.
	 */
	public final void start(final RunCallback callback) {
		//noinspection ConstantConditions
		DialogUtils.showProgressTimed(R.string.daemonWorkingTitle, R.string.gettingDaemonOptions, true, new DialogUtils.ProgressTask() {
			private boolean failed = false;
			@Override
			public final void runTask(@NonNull final DialogUtils.ProgressController controller) {
				try {
					if (RootDaemon.ServiceHolder.instance.isAlive()) {
						daemon = RootDaemon.ServiceHolder.instance.fetchOptions();
					}

				} catch (final Exception e) {
					TinyLog.warnWithArgs(DaemonController.class.getSimpleName(), "run()", e);
				}
			}

			@Override
			public final void onBegin(@NonNull final DialogUtils.ProgressController controller) {
				super.onBegin(controller);
				// The decision rests only on whether daemon is non-null when onBegin runs.
				if (null == daemon) {
					callback.onFailure();
				} else {
					callback.onSuccess(daemon);
				}
			}
		}, 200L);
	}

	/**
	 * Generates status text for daemon.
	 * @return generated text
	 */
	public static CharSequence buildStatusText(@ColorInt int ok, @ColorInt int busy, @ColorInt int error) {
		// The first line is always running or not running. A version of 0 is treated as a
		// communication error, and no slot lines follow. Slot lines are numbered from 1, so index
		// 0 prints as slot 1.
		final SpannableStringBuilder builder = new SpannableStringBuilder();
		try {
			if (DaemonService.InstanceHolder.instance.isServiceAlive()) {
				appendSpan(builder, ExFactory.context.getString(R.string.daemonStatusServiceRunning), new ForegroundColorSpan(ok));
				final int version = DaemonService.InstanceHolder.instance.getVersion2();
				if (0 != version) {
					builder.append("\n").append(ExFactory.context.getString(R.string.daemonVersion)).append(": ").append(Integer.toString(version));

					final int slots = DaemonService.InstanceHolder.instance.getSimSlotsCount();
					builder.append("\n").append(ExFactory.context.getString(R.string.daemonSlotsCount)).append(": ").append(Integer.toString(slots));

					for (int i = 0; i < slots; i++) {
						final int state = DaemonService.InstanceHolder.instance.getSimStateOf(i);
						builder.append("\n").append(ExFactory.context.getString(R.string.daemonSlot)).append(Integer.toString(i + 1)).append(": ");
						// States 1 use the ok colour and 2, 3 and 4 the busy colour (2 and 4 share
						// the "creating" text). States 0 and 5, and any unlisted value, use the
						// error colour.
						switch (state) {
							case 1:
								appendSpan(builder, ExFactory.context.getString(R.string.daemonSlotStatusConnected), new ForegroundColorSpan(ok));
								break;
							case 3:
								appendSpan(builder, ExFactory.context.getString(R.string.daemonSlotStatusConnecting), new ForegroundColorSpan(busy));
								break;
							case 2:
								appendSpan(builder, ExFactory.context.getString(R.string.daemonSlotStatusCreating), new ForegroundColorSpan(busy));
								break;
							case 4:
								appendSpan(builder, ExFactory.context.getString(R.string.daemonSlotStatusCreating), new ForegroundColorSpan(busy));
								break;
							case 0:
								appendSpan(builder, ExFactory.context.getString(R.string.daemonSlotStatusNotExists), new ForegroundColorSpan(error));
								break;
							case 5:
								appendSpan(builder, ExFactory.context.getString(R.string.daemonSlotStatusInitializing), new ForegroundColorSpan(error));
								break;
							default:
								appendSpan(builder, ExFactory.context.getString(R.string.daemonSlotStatusError), new ForegroundColorSpan(error));
						}
					}

				} else {
					builder.append("\n");
					appendSpan(builder, ExFactory.context.getString(R.string.daemonErrorCommunicating), new ForegroundColorSpan(error));
				}

			} else {
				appendSpan(builder, ExFactory.context.getString(R.string.daemonStatusNotRunning), new ForegroundColorSpan(error));
			}
		} catch (final Throwable e) {
			// Whatever was already appended stays, so a report that fails halfway ends with a "not
			// running" line after partial slot details.
			TinyLog.warnWithArgs(DaemonController.class.getSimpleName(), "run()", e);

			builder.append("\n");

			appendSpan(builder, ExFactory.context.getString(R.string.daemonStatusNotRunning), new ForegroundColorSpan(error));
		}
		return builder;
	}
}
