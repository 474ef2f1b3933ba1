/*
 * Shows the daemon settings screen and keeps a live daemon status line on it. On view creation a
 * DaemonController is queried, and its StartupOptions fill the checkbox and list preferences. Only
 * after that first success does a status poll start: the check reposts itself every 1000 ms on the
 * UI handler while the fragment is visible, and it builds the status text on a background
 * executor. Restart copies the preference values back into the controller's options and runs a
 * DaemonStartTask under a progress dialog. Reboot runs "reboot" in a root shell. Polling stops on
 * pause and on view destruction, and it is scheduled again on resume.
 */
package fennevio.apps.security.firewall.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.ui.base.ActionListener;
import fennevio.apps.security.firewall.ui.base.BasePreferenceFragment;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.shell.RootSession;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.UiRunnable;
import tiny.lib.phone.daemon.logging.StartupOptions;
import tiny.lib.phone.utils.DaemonController;
import tiny.lib.phone.utils.DaemonStartTask;
import tiny.lib.ui.preference.meta.MetaCheckBoxPreference;
import tiny.lib.ui.preference.meta.MetaListPreference;
import tiny.lib.ui.preference.meta.MetaMultiSelectListPreference;
import tiny.lib.ui.preference.meta.MetaPreference;

@ExMapping(path = "R.layout.daemon_options_fragment")
public class DaemonOptionsFragment extends BasePreferenceFragment
{
	@ViewId(value = "R.id.prefDaemonStatus")
	MetaPreference prefDaemonStatus;

	@ViewId(value = "R.id.prefPhoneOptions")
	MetaMultiSelectListPreference prefPhoneOptions;

	@ViewId(value = "R.id.prefRestartDaemon")
	MetaPreference prefRestartDaemon;

	@ViewId(value = "R.id.prefRebootDevice")
	MetaPreference prefRebootDevice;

	@ViewId(value = "R.id.prefRilOptions")
	MetaListPreference prefRilOptions;

	@ViewId(value = "R.id.prefUseDefaults")
	MetaCheckBoxPreference prefUseDefaults;

	DaemonController daemon;

	/**
	 * Gates schedulePoll until the first query has succeeded, so onResume before then does not
	 * start a poll.
	 */
	private boolean statusLoaded = false;

	/**
	 * Cleared by stopPolling so that a check that is already queued or running does not repost
	 * itself.
	 */
	private volatile boolean polling = false;

	int colorGood;
	int colorWait;
	int colorBad;

	@Override
	public boolean onAction(ActionListener.Action2 action, Object arg)
	{
		// Returns false for every action, so this fragment handles none.
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		daemon = new DaemonController();

		// With dependencyListener, the RIL and phone option preferences are disabled while "use
		// defaults" is checked.
		prefUseDefaults.addBinder(prefRilOptions, dependencyListener);
		prefUseDefaults.addBinder(prefPhoneOptions, dependencyListener);

		colorGood = getResources().getColor(R.color.daemonStatusGood);
		colorWait = getResources().getColor(R.color.daemonStatusWait);
		colorBad = getResources().getColor(R.color.daemonStatusBad);

		queryDaemon();

		prefRestartDaemon.setOnPreferenceClickListener(new MetaPreference.PreferenceClickListener()
		{
			@Override
			public void onClick(MetaPreference preference)
			{
				restartDaemon();
			}
		});

		prefRebootDevice.setOnPreferenceClickListener(new MetaPreference.PreferenceClickListener()
		{
			@Override
			public void onClick(MetaPreference preference)
			{
				// Only the positive button reboots; any other button just closes the dialog.
				DialogUtils.createDialogRes(
						R.string.title_restart_device, R.string.confirmRestart, true,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
								case DialogInterface.BUTTON_POSITIVE:
									rebootDevice();
									break;

								default:
									break;
								}
							}
						},
						new int[] { R.string.yes, R.string.no }).show();
			}
		});
	}

	private void queryDaemon()
	{
		daemon.start(new DaemonController.RunCallback()
		{
			@Override
			public void onFailure()
			{
				DialogUtils.createDialogRes(
						R.string.error, R.string.daemonErrorCommunicating, false,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Retry queries the daemon again, and any other button finishes
								// the hosting activity.
								if (which == DialogInterface.BUTTON_POSITIVE)
									queryDaemon();
								else
									getActivity().finish();
							}
						},
						new int[] { R.string.retry, R.string.close }).show();
			}

			@Override
			public void onSuccess(StartupOptions options)
			{
				applyStartupOptions(options);

				// Must be set before schedulePoll, which does nothing while this is false.
				statusLoaded = true;

				schedulePoll();
			}
		});
	}

	@Override
	public void onPause()
	{
		super.onPause();
		stopPolling();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		schedulePoll();
	}

	@Override
	public void onDestroyView()
	{
		stopPolling();
		super.onDestroyView();
	}

	final void schedulePoll()
	{
		if (statusLoaded)
		{
			// Removing any pending run first means repeated calls, such as onResume followed by
			// onSuccess, still leave only one poll chain.
			ExFactory.getUiHandler().removeCallbacks(statusChecker);

			polling = true;
			ExFactory.getUiHandler().post(statusChecker);
		}
	}

	final void stopPolling()
	{
		polling = false;
		ExFactory.getUiHandler().removeCallbacks(statusChecker);
	}

	private void restartDaemon()
	{
		// Status polling is suspended while the daemon restarts; the start callback's onDone
		// resumes it.
		stopPolling();

		// Map the selected list index to the daemon's RIL restart method code
		switch (prefRilOptions.getIndex())
		{
		// Inverse of applyStartupOptions: index 1 gives code 1, index 2 gives code 2, index 3
		// gives code 0, and index 0 or any other index gives 255. For example, code 0 read back
		// selects index 3.
		case 1:
			daemon.daemon.userOptions.restartRilMethod = 1;
			break;

		case 2:
			daemon.daemon.userOptions.restartRilMethod = 2;
			break;

		case 3:
			daemon.daemon.userOptions.restartRilMethod = 0;
			break;

		default:
			daemon.daemon.userOptions.restartRilMethod = 255;
			break;
		}

		// The first three entries are assumed to be in the same fixed order that
		// applyStartupOptions writes them.
		boolean[] selectedItems = prefPhoneOptions.getSelectedItems();

		daemon.daemon.userOptions.pausePhoneOnStart = selectedItems[0];
		daemon.daemon.userOptions.killPhoneAfterInit = selectedItems[1];
		daemon.daemon.userOptions.restartPhoneOnRilPairCreated = selectedItems[2];

		// The checkbox state is read, just as
		// dependencyListener does.
		daemon.daemon.useWizard = prefUseDefaults.isChecked();

		// Root is requested only once; the flag records whether the root session came up alive.
		// This runs on the cached executor and is not awaited before the daemon start.
		if (!Config.isRootRequested())
		{
			ExExecutor.submitCached(new Runnable()
			{
				@Override
				public void run()
				{
					RootSession rs = RootSession.createDefault();
					Config.setRootRequested(rs.isAlive());
					rs.close();
				}
			});
		}

		DaemonController.StartCallback callback = new DaemonController.StartCallback()
		{
			@Override
			public void onDone()
			{
				schedulePoll();
			}

			@Override
			public void onCancelled()
			{
				// Retry calls restartDaemon again, which re-reads the current preference values
				// before starting.
				DialogUtils.createDialogWithTitleAndMessage(
						R.string.error, R.string.daemonErrorCommunicating,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								if (which == DialogInterface.BUTTON_POSITIVE)
									restartDaemon();
							}
						},
						new int[] { R.string.retry, R.string.cancel }).show();
			}
		};

		// The start task runs behind a progress dialog and reports back through the callback
		// above.
		DialogUtils.showProgress(R.string.title_restart, R.string.message_restart_daemon, new DaemonStartTask(daemon, callback));
	}

	private void rebootDevice()
	{
		DialogUtils.showProgressTimed(R.string.daemonWorkingTitle, R.string.msgRebooting, true, new DialogUtils.ProgressTask()
		{
			@Override
			public void runTask(DialogUtils.ProgressController progress)
			{
				RootSession rs = RootSession.createDefault();

				try
				{
					// A failed reboot command throws so the task ends unsuccessfully; the finally
					// block closes the root shell in both cases.
					if (!rs.exec2("reboot").isSuccessful())
						throw new RuntimeException("Can't perform reboot!");
				}
				finally
				{
					rs.close();
				}
			}

			@Override
			public void onFinish(DialogUtils.ProgressController progress, boolean success)
			{
				super.onFinish(progress, success);

				// On failure the user can retry, which repeats the whole progress task.
				if (!success)
				{
					DialogUtils.createDialogRes(
							R.string.error, R.string.reboot_failed, true,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									if (DialogInterface.BUTTON_POSITIVE == which)
										rebootDevice();
								}
							},
							new int[] { R.string.retry, R.string.cancel }).show();
				}
			}
		}, 0L);
	}

	private void applyStartupOptions(StartupOptions options)
	{
		// Also drives the dependencyListener binding, which enables or disables the two dependent
		// preferences.
		prefUseDefaults.setChecked(options.useWizard);

		// Map the daemon's RIL restart method code back to a list index
		switch (options.userOptions.restartRilMethod)
		{
		case 0:
			prefRilOptions.setIndex(3);
			break;

		case 1:
			prefRilOptions.setIndex(1);
			break;

		case 2:
			prefRilOptions.setIndex(2);
			break;

		default:
			prefRilOptions.setIndex(0);
			break;
		}

		// Overwrites only the first three entries of the preference's current selection array,
		// then writes the array back.
		boolean[] selectedItems = prefPhoneOptions.getSelectedItems();

		selectedItems[0] = options.userOptions.pausePhoneOnStart;
		selectedItems[1] = options.userOptions.killPhoneAfterInit;
		selectedItems[2] = options.userOptions.restartPhoneOnRilPairCreated;

		prefPhoneOptions.setSelectedItems(selectedItems);
	}

	private final Runnable statusChecker = new Runnable()
	{
		@Override
		public void run()
		{
			TinyLog.debugWithArg("DaemonOptionsFragment", "run(): running check...");

			// Clears any other queued copy, so at most one delayed run is pending after this one.
			ExFactory.getUiHandler().removeCallbacks(statusChecker);

			if (polling && isVisible())
			{
				submitStatusCheck();

				// The state is checked again before reposting, so the chain ends once polling is
				// cleared or the fragment is hidden.
				if (polling && isVisible())
					ExFactory.getUiHandler().postDelayed(statusChecker, 1000L);
			}
		}
	};

	private void submitStatusCheck()
	{
		ExExecutor.submitCached(new UiRunnable()
		{
			@Override
			public void run()
			{
				// Runs off the UI thread and uses the three status colours loaded in
				// onViewCreated; the finished text is posted back to the UI thread.
				final CharSequence statusText = daemon.buildStatusText(colorGood, colorWait, colorBad);

				ExFactory.post(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// Any exception from setting the summary is dropped, so a late result
							// cannot crash the screen.
							prefDaemonStatus.setSummary(statusText);
						}
						catch (Exception e)
						{
						}
					}
				});
			}
		});
	}

	/**
	 * Static and shared by both bindings. For a visible, enabled checkbox source, the dependent
	 * view is enabled only while the box is unchecked. Otherwise the source's visibility binding
	 * is applied instead. Sources that are not checkboxes are left untouched.
	 */
	public static final MetaPreference.StateBinder dependencyListener = new MetaPreference.StateBinder()
	{
		@Override
		public void bind(MetaPreference src, MetaPreference.Binding binding)
		{
			// If parent pref is CheckBox, use it's "checked" state to disable dependend pref
			if (src instanceof MetaCheckBoxPreference)
			{
				if (src.getVisibility() == View.VISIBLE && src.isEnabled())
					binding.view.setEnabled(!((MetaCheckBoxPreference) src).isChecked());
				else
					MetaPreference.visibilityBinder.bind(src, binding);
			}
		}
	};
}
