/*
 * Binds the settings screen's preference widgets to Config and acts on the user's edits.
 * onViewCreated sets up the action bar and registers this fragment as the change or click listener
 * on the widgets; onChanged writes the changed widget's value into Config, and onClick opens other
 * screens or runs actions. Whenever the fragment is activated, updatePrefs copies the current
 * Config values back into the widgets, and a second attempt runs a second later if the first
 * throws. Some changes do more than store a value: they start UpdateService, re-apply screen
 * flags, run a log sweep behind a progress dialog, or switch system calculators behind a progress
 * task.
 */
package fennevio.apps.security.firewall.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.phone.Sweeper;
import fennevio.apps.security.firewall.phone.UpdateService;
import fennevio.apps.security.firewall.ui.DaemonOptionsActivity;
import fennevio.apps.security.firewall.ui.HelpActivity;
import fennevio.apps.security.firewall.ui.base.ActionListener;
import fennevio.apps.security.firewall.ui.base.BaseFragmentActivity;
import fennevio.apps.security.firewall.ui.base.kolhoz.KolhozPreferenceFragment;
import fennevio.apps.security.firewall.wrap.FirewallActivity;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.menu.ActivityListener;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.misc.text.UiRunnable;
import tiny.lib.ui.preference.meta.MetaCheckBoxPreference;
import tiny.lib.ui.preference.meta.MetaGroupPreference;
import tiny.lib.ui.preference.meta.MetaListDescPreference;
import tiny.lib.ui.preference.meta.MetaNewTimeSliderPreference;
import tiny.lib.ui.preference.meta.MetaPreference;
import tiny.lib.ui.preference.meta.MetaSwitchGroupPreference;

@ExMapping(value = "R.layout.settings_fragment")
public class SettingsFragment extends KolhozPreferenceFragment implements ActivityListener, MetaPreference.PreferenceChangedListener, MetaPreference.PreferenceClickListener {

    /**
     * Log tag, used only when the delayed retry of updatePrefs fails.
     */
    private static final String TAG = "SettingsFragment";

    @ViewId(value = "R.id.prefServiceEnabled")
    MetaCheckBoxPreference prefServiceEnabled;

    @ViewId(value = "R.id.prefToolBarMode")
    MetaListDescPreference prefToolBarMode;

    /**
     * Holds the session length in seconds, limited to 30..7200 in onViewCreated, while Config
     * stores it in milliseconds.
     */
    @ViewId(value = "R.id.prefSessionLength")
    MetaNewTimeSliderPreference prefSessionLength;

    /**
     * Shows the same formatted length summary as prefSessionLength, as set by updateSummaries.
     */
    @ViewId(value = "R.id.prefSessionLengthEnabled")
    MetaSwitchGroupPreference prefSessionLengthEnabled;

    @ViewId(value = "R.id.prefSetPassword")
    MetaPreference prefSetPassword;

    @ViewId(value = "R.id.prefFullScreen")
    MetaCheckBoxPreference prefFullScreen;

    @ViewId(value = "R.id.prefCloseOnScreenOffEnabled")
    MetaCheckBoxPreference prefCloseOnScreenOffEnabled;

    @ViewId(value = "R.id.prefSweepNow")
    MetaPreference prefSweepNow;

    @ViewId(value = "R.id.prefShowPicturesInLogs")
    MetaCheckBoxPreference prefShowPicturesInLogs;

    @ViewId(value = "R.id.prefShowFullTimestamp")
    MetaCheckBoxPreference prefShowFullTimestamp;

    @ViewId(value = "R.id.prefLogsInterface")
    MetaGroupPreference prefLogsInterface;

    @ViewId(value = "R.id.prefAbout")
    MetaPreference prefAbout;

    @ViewId(value = "R.id.prefLogsPadding")
    MetaListDescPreference prefLogsPadding;

    @ViewId(value = "R.id.prefShowNumbersInLogs")
    MetaCheckBoxPreference prefShowNumbersInLogs;

    /**
     * Its checked state means no system calculator is present, and it is refreshed on a background
     * thread in updatePrefs.
     */
    @ViewId(value = "R.id.prefDisableSystemCalc")
    MetaCheckBoxPreference prefDisableSystemCalc;

    @ViewId(value = "R.id.prefUseContactColors")
    MetaCheckBoxPreference prefUseContactColors;

    @ViewId(value = "R.id.prefSweepMode")
    MetaCheckBoxPreference prefSweepMode;

    @ViewId(value = "R.id.prefNotifyClickAction")
    MetaListDescPreference prefNotifyClickAction;

    @ViewId(value = "R.id.prefBaloonsStyle")
    MetaListDescPreference prefBaloonsStyle;

    /**
     * Index 0 is stored directly, while any other index must first be confirmed in a dialog.
     */
    @ViewId(value = "R.id.prefLogsTTL")
    MetaListDescPreference prefLogsTTL;

    @ViewId(value = "R.id.prefSmsDeliveryReports")
    MetaCheckBoxPreference prefSmsDeliveryReports;

    @ViewId(value = "R.id.prefMmsAutoDownload")
    MetaCheckBoxPreference prefMmsAutoDownload;

    @ViewId(value = "R.id.prefMmsAutoDownloadInRoaming")
    MetaCheckBoxPreference prefMmsAutoDownloadInRoaming;

    @ViewId(value = "R.id.prefAutoReplyFreq")
    MetaListDescPreference prefAutoReplyFreq;

    @ViewId(value = "R.id.prefShowDividers")
    MetaCheckBoxPreference prefShowDividers;

    /**
     * Refreshed with setChecked rather than updateValue in updatePrefs, as is
     * prefShowFullTimestamp.
     */
    @ViewId(value = "R.id.prefShowDaemonToast")
    MetaCheckBoxPreference prefShowDaemonToast;

    @ViewId(value = "R.id.prefDaemonOptions")
    private MetaPreference prefDaemonOptions;

    /**
     * Visible only when the consent SDK places the user in the EEA or an unknown location and the
     * consent status is not UNKNOWN.
     */
    @ViewId(value = "R.id.prefResetConsent")
    MetaPreference prefResetConsent;

    public SettingsFragment(final Bundle arguments) {
        super(arguments);
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public SettingsFragment() {
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Action-bar setup is skipped entirely when the fragment has no action bar.
        if (actionBar != null) {
            actionBar.setOnIconClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    // Tapping the logo does the same as any menu item (see onClick(MenuItem)): it
                    // hands control back to the host activity through onUiReady.
                    getBaseActivity().onUiReady();
                }

            });
            actionBar.setIcon(R.drawable.ic_ab_logo);
            actionBar.setIconClickable(true);
            actionBar.setIconVisible(true);
            actionBar.setTitleVisible(false);
            actionBar.setMenu(R.menu.settings_fragment);
            actionBar.setOnActionClickListener(this);
        }

        prefServiceEnabled.setOnPreferenceChangedListener(this);
        prefToolBarMode.setOnPreferenceChangedListener(this);
        prefSetPassword.setOnPreferenceClickListener(this);
        // Both limits are in seconds: 30 s and 2 * 60 * 60 = 7200 s.
        prefSessionLength.minTime = 30;  // 30sec
        prefSessionLength.maxTime = 2 * 60 * 60;  // 2hours
        // A stored value below the minimum, such as 10 s, is raised to 30 on the widget before the
        // change listener is attached, so this correction does not pass through onChanged or reach
        // Config. getValue must return an Integer here, because the cast unboxes it.
        if ((Integer) prefSessionLength.getValue() < 30) {
            prefSessionLength.setValue(prefSessionLength.minTime);
        }
        prefSessionLength.setOnPreferenceChangedListener(this);
        prefSessionLengthEnabled.setOnPreferenceChangedListener(this);
        prefCloseOnScreenOffEnabled.setOnPreferenceChangedListener(this);
        prefShowPicturesInLogs.setOnPreferenceChangedListener(this);
        prefSweepNow.setOnPreferenceClickListener(this);
        prefLogsPadding.setOnPreferenceChangedListener(this);
        prefShowNumbersInLogs.setOnPreferenceChangedListener(this);
        prefFullScreen.setOnPreferenceChangedListener(this);
        prefNotifyClickAction.setOnPreferenceChangedListener(this);
        prefBaloonsStyle.setOnPreferenceChangedListener(this);
        prefLogsTTL.setOnPreferenceChangedListener(this);
        prefDisableSystemCalc.setOnPreferenceChangedListener(this);
        prefAbout.setOnPreferenceClickListener(this);
        prefUseContactColors.setOnPreferenceChangedListener(this);
        prefSweepMode.setOnPreferenceChangedListener(this);
        prefSmsDeliveryReports.setOnPreferenceChangedListener(this);
        // The roaming checkbox is bound to the main MMS auto-download checkbox through
        // enabledUpdater before either listener is attached.
        prefMmsAutoDownload.addBinder(prefMmsAutoDownloadInRoaming, MetaCheckBoxPreference.enabledUpdater);
        prefMmsAutoDownload.setOnPreferenceChangedListener(this);
        prefMmsAutoDownloadInRoaming.setOnPreferenceChangedListener(this);
        prefAutoReplyFreq.setOnPreferenceChangedListener(this);
        prefShowDividers.setOnPreferenceChangedListener(this);
        prefShowDaemonToast.setOnPreferenceChangedListener(this);
        prefShowFullTimestamp.setOnPreferenceChangedListener(this);
        prefDaemonOptions.setOnPreferenceClickListener(this);
        prefResetConsent.setOnPreferenceClickListener(this);

        final ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
        final ConsentStatus status = consentInformation.getConsentStatus();

        // The reset-consent entry is offered only after consent has been decided for a user whom
        // the SDK places in the EEA or at an unknown location.
        if (consentInformation.isRequestLocationInEeaOrUnknown() && status != ConsentStatus.UNKNOWN) {
            prefResetConsent.setVisibility(View.VISIBLE);
        } else {
            prefResetConsent.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the session-length summary from Config's millisecond value by picking the largest
     * unit that fits and truncating with integer division. For example, 90000 ms gives l = 90,
     * shown as 1 "m", and 5400000 ms gives l = 5400, shown as 1 "h".
     */
    private void updateSummaries() {
        final int l = (int) (Config.getSessionLength() / 1000);
        final String postfix;
        final int converted;

        if (l < 60) {
            converted = l;
            postfix = "s";
        } else if (l < 3600) {
            converted = l / 60;
            postfix = "m";
        } else {
            converted = (l / 60) / 60;
            postfix = "h";
        }
        final String summary = getString(R.string.formatSummarySessionLength, converted, postfix);
        prefSessionLength.setSummary(summary);
        prefSessionLengthEnabled.setSummary(summary);
    }

    /**
     * Exactly one branch runs for a given widget, and widgets with no branch are ignored. Most
     * branches copy a checked state or a list index straight into Config.
     */
    @Override
    public void onChanged(final MetaPreference preference) {
        if (prefToolBarMode == preference) {
            Config.setToolbarModeInt(prefToolBarMode.getIndex());
        } else if (prefSessionLength == preference) {
            // The widget works in seconds and Config in milliseconds, so 120 s is stored as
            // 120000. The summaries are rebuilt from the stored value.
            Config.setSessionLength((long) prefSessionLength.getTime() * 1000L);
            updateSummaries();
        } else if (prefSessionLengthEnabled == preference) {
            Config.setSessionEnabled(prefSessionLengthEnabled.isChecked());
        } else if (prefCloseOnScreenOffEnabled == preference) {
            Config.setCloseOnScreenOff(prefCloseOnScreenOffEnabled.isChecked());
        } else if (prefShowPicturesInLogs == preference) {
            Config.setShowPicInLogs(prefShowPicturesInLogs.isChecked());
        } else if (prefLogsPadding == preference) {
            Config.setLogsPaddingIndex(prefLogsPadding.getIndex());
        } else if (prefShowNumbersInLogs == preference) {
            Config.setShowNumbersInLogs(prefShowNumbersInLogs.isChecked());
        } else if (prefFullScreen == preference) {
            Config.setFullScreen(prefFullScreen.isChecked());
            // Re-applies the full-screen flag to the host activity immediately instead of waiting
            // for it to restart.
            BaseFragmentActivity.applyScreenFlags((Activity) getBaseActivity());
        } else if (prefNotifyClickAction == preference) {
            Config.setNotifyClickAction(prefNotifyClickAction.getIndex());
        } else if (prefDisableSystemCalc == preference) {
            disableCalcs(prefDisableSystemCalc.isChecked());
        } else if (prefBaloonsStyle == preference) {
            Config.setBalloonsStyle(prefBaloonsStyle.getIndex());
        } else if (prefLogsTTL == preference) {
            // A non-zero TTL index is stored only when the user presses the positive button. Any
            // other answer puts the widget back at index 0 and does not write the Config value in
            // that path.
            if (prefLogsTTL.getIndex() != 0) {
                Config.confirmLogsTtl(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            Config.setLogsTtl(prefLogsTTL.getIndex());
                        } else {
                            prefLogsTTL.setIndex(0);
                        }
                    }
                }, R.string.yes, R.string.no);
            } else {
                Config.setLogsTtl(prefLogsTTL.getIndex());
            }
        } else if (prefUseContactColors == preference) {
            Config.setUseContactColors(prefUseContactColors.isChecked());
        } else if (prefSweepMode == preference) {
            Config.setSweepMode(prefSweepMode.isChecked());
        } else if (prefSmsDeliveryReports == preference) {
            Config.setSmsDeliveryReportsEnabled(prefSmsDeliveryReports.isChecked());
        } else if (prefMmsAutoDownload == preference) {
            Config.setMmsAutoDownload(prefMmsAutoDownload.isChecked());
            // Starts UpdateService with a config-changed action intent after the new value is
            // stored. The roaming branch below does the same.
            final Intent intent = UpdateService.createActionIntent("ACTION_CONFIG_CHANGED");
            AppResources.context.startService(intent);
        } else if (prefServiceEnabled == preference) {
            Config.setServiceEnabled(prefServiceEnabled.isChecked());
            // Turning the service on also sweeps all logs with progress feedback; turning it off
            // only stores the flag.
            if (prefServiceEnabled.isChecked()) {
                sweepAll();
            }
        } else if (prefMmsAutoDownloadInRoaming == preference) {
            Config.setMmsAutoDownloadRoaming(prefMmsAutoDownloadInRoaming.isChecked());
            final Intent intent = UpdateService.createActionIntent("ACTION_CONFIG_CHANGED");
            AppResources.context.startService(intent);
        } else if (preference == prefAutoReplyFreq) {
            Config.setAutoRepliesFreqIndex(prefAutoReplyFreq.getIndex());
        } else if (preference == prefShowDividers) {
            Config.setShowDividers(prefShowDividers.isChecked());
        } else if (preference == prefShowDaemonToast) {
            Config.setShowDaemonToast(prefShowDaemonToast.isChecked());
        } else if (preference == prefShowFullTimestamp) {
            // The checkbox selects between the two log time formats: checked means Full, unchecked
            // means Relative.
            Config.setLogsTimeFormat(prefShowFullTimestamp.isChecked() ? Config.LogsTimeFormat.Full : Config.LogsTimeFormat.Relative);
        }
    }

    /**
     * Runs the calculator toggle as a DialogUtils progress task, with a message that matches the
     * direction of the change. The checkbox state is passed through unchanged to
     * Config.setSystemCalculatorsEnabled.
     */
    private void disableCalcs(final boolean disable) {
        DialogUtils.showProgress(R.string.titleProgressWorking, disable ? R.string.msgProgressDisableCalcs :
            R.string.msgProgressEnableCalcs, new DialogUtils.ProgressTask() {
                @Override
                public final void runTask(final DialogUtils.ProgressController controller) {
                    Config.setSystemCalculatorsEnabled(disable);
                }
            });
    }

    /**
     * Click handler for the action-type preferences. Each branch either starts another activity or
     * runs an action in place.
     */
    @Override
    public void onClick(final MetaPreference preference) {
        if (prefSetPassword == preference) {
            startActivity(FirewallActivity.createIntent(FirewallActivity.MODE_SET_PASSWORD));
        } else if (prefSweepNow == preference) {
            sweepAll();
        } else if (prefAbout == preference) {
            startActivity(HelpActivity.createIntent(Uri.parse("help://about")));
        } else if (prefDaemonOptions == preference) {
            startActivity(MarketLauncher.createIntent(DaemonOptionsActivity.class));
        } else if (prefResetConsent == preference) {
            final BaseFragmentActivity ctx = getBaseActivity();

            // Clears the stored consent first and then asks the host activity to request consent
            // again. The callback ignores the result.
            ConsentInformation.getInstance(ctx).reset();
            ctx.requestConsent(new BaseFragmentActivity.Callback() {
                @Override public void onResult(final Object param) {}
            });
        }
    }

    /**
     * Shows an indeterminate progress dialog before starting the sweep. When Sweeper calls back,
     * the completion is posted to the UI thread, where it closes the dialog and shows a toast; any
     * exception there is swallowed.
     */
    private void sweepAll() {
        final ProgressDialog dialog = DialogUtils.createIndeterminateProgressDialog(R.string.titleImporting, R.string.msgImportingLogs);
        dialog.show();
        Sweeper.getInstance().sweepAll(new UiRunnable() {
            @Override
            public void run() {
                onUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.dismiss();
                            Toast.makeText(getActivity(), R.string.msgLogsSweept, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                });
            }
        });
    }

    /**
     * Every action-bar menu item is handled the same way as tapping the logo.
     */
    @Override
    public void onClick(final MenuItem item) {
        getBaseActivity().onUiReady();
    }

    /**
     * Refreshes the widgets each time the fragment becomes active. If the first updatePrefs
     * throws, it is retried once after 1000 ms, and a second failure is only logged.
     */
    @Override
    public void onActivated() {
        super.onActivated();
        try {
            updatePrefs();
        } catch (final Exception ex) {
            // retry once the views are ready
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        updatePrefs();
                    } catch (final Exception ex) {
                        TinyLog.warnWithArgsAndThrowable(TAG, "run()", ex);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Copies Config into the widgets by calling updateValue with false, in contrast to the
     * user-driven path through onChanged.
     */
    private void updatePrefs() {
        prefServiceEnabled.updateValue(Config.isServiceEnabled(), false);
        prefToolBarMode.updateValue(Config.getToolbarMode().ordinal(), false);
        // Config's milliseconds are converted to the widget's seconds, so 120000 ms becomes 120.
        prefSessionLength.updateValue((int) (Config.getSessionLength() / 1000), false);
        prefSessionLengthEnabled.updateValue(Config.isSessionEnabled(), false);
        // Runs after the session values are set, so the summaries match the stored length.
        updateSummaries();
        prefCloseOnScreenOffEnabled.updateValue(Config.isCloseOnScreenOff(), false);
        prefShowPicturesInLogs.updateValue(Config.isShowPicInLogs(), false);
        prefLogsPadding.updateValue(Config.getLogsPaddingIndex(), false);
        prefShowNumbersInLogs.updateValue(Config.isShowNumbersInLogs(), false);
        prefFullScreen.updateValue(Config.isFullScreen(), false);
        prefNotifyClickAction.updateValue(Config.getNotifyClickAction(), false);
        prefBaloonsStyle.updateValue(Config.getBalloonsStyle(), false);
        prefLogsTTL.updateValue(Config.getLogsTtl(), false);
        // Checks for a system calculator on an ExExecutor thread and applies the inverted result
        // on the UI thread, so this widget may update after the rest of updatePrefs has finished.
        ExExecutor.submitFixed(new UiRunnable() {
            @Override
            public void run() {
                final boolean calcsDisabled = !Config.hasSystemCalculator();
                onUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prefDisableSystemCalc.updateValue(calcsDisabled, false);
                    }
                });
            }
        });
        prefUseContactColors.updateValue(Config.isUseContactColors(), false);
        prefSweepMode.updateValue(Config.isSweepMode(), false);
        prefSmsDeliveryReports.updateValue(Config.isSmsDeliveryReportsEnabled(), false);
        prefMmsAutoDownload.updateValue(Config.isMmsAutoDownload(), false);
        prefMmsAutoDownloadInRoaming.updateValue(Config.isMmsAutoDownloadRoaming(), false);
        prefAutoReplyFreq.updateValue(Config.getAutoRepliesFreqIndex(), false);
        prefShowDividers.updateValue(Config.isShowDividers(), false);
        prefShowDaemonToast.setChecked(Config.isShowDaemonToast());
        prefShowFullTimestamp.setChecked(Config.getLogsTimeFormat() == Config.LogsTimeFormat.Full);
    }

    /**
     * Accepts every action without doing anything.
     */
    @Override
    public boolean onAction(ActionListener.Action2 action, Object info) {
        return true;
    }
}
