/*
 * Lets the user back up and restore the firewall's filter rules through one of three DeployAgent
 * targets picked from two list preferences, and manages an optional default backup password. A
 * list click goes through onListItemClick to doBackup or doRestore. Each requests external storage
 * permissions, then either uses the stored default password or runs a chain of password dialogs
 * before calling backupData or restoreData. Those put an Encrypter on the agent's storage, reuse
 * or create one progress dialog, and react to DeployListener steps, errors and failures. Retryable
 * failures are re-run automatically up to MAX_DEPLOY_RETRIES times, and a completed restore ends
 * with a prompt to restart the app.
 */
package fennevio.apps.security.firewall.ui.fragments;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.backup.DeployAgent;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.config.Encrypter;
import fennevio.apps.security.firewall.config.PermissionUtils;
import fennevio.apps.security.firewall.ui.MainActivity;
import fennevio.apps.security.firewall.ui.base.ActionListener;
import fennevio.apps.security.firewall.ui.base.BasePreferenceFragment;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.ActivityStack;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.app.DialogUtils.CompositeValidator;
import tiny.lib.misc.app.DialogUtils.InputCallback;
import tiny.lib.misc.app.DialogUtils.Validator;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.menu.ActivityListener;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.ui.preference.meta.MetaListDescPreference;
import tiny.lib.ui.preference.meta.MetaPreference;
import tiny.lib.ui.preference.meta.MetaSwitchPreference;
import tiny.lib.log.TinyLog;

/**
 * Preference screen bound to the backup_fragment layout. It receives list item clicks, preference
 * changes and clicks, and action bar callbacks, and routes each one to the backup, restore or
 * password flows below.
 */
@ExMapping(value = "R.layout.backup_fragment")
public class BackupFragment extends BasePreferenceFragment implements ActivityListener, MetaListDescPreference.OnListItemClickListener, MetaPreference.PreferenceChangedListener, MetaPreference.PreferenceClickListener {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = "BackupFragment";
    /**
     * Limit on automatic re-runs after onFailure. Attempts are counted from 0, so a failing upload
     * or download runs at most five times (retries 0 through 4) before the error dialog appears.
     */
    private static final int MAX_DEPLOY_RETRIES = 4;
    // ===========================================================
    // Fields
    // ===========================================================

    @ViewId(value = "R.id.backupList")
    private MetaListDescPreference backupList;
    /**
     * Injected from the layout by id, like backupList. Its items 0 to 2 pick the same three agents
     * as backupList but start a restore.
     */
    @ViewId(value = "R.id.restoreList")
    private MetaListDescPreference restoreList;

    /**
     * Switch that mirrors Config.isDefBackupPasswordEnabled. Turning it on when no hash is stored
     * starts the set-password dialogs instead of enabling the option at once.
     */
    @ViewId(value = "R.id.prefDefPassword")
    private MetaSwitchPreference prefDefPassword;

    // ===========================================================
    // Constructors
    // ===========================================================

    public BackupFragment() {
    }

    /**
     * Passes args to the base preference fragment constructor.
     */
    public BackupFragment(Bundle args) {
        super(args);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When actionBar is null, the icon and action wiring is skipped; the list and switch setup
        // below runs either way.
        if (actionBar != null) {
            actionBar.setOnIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the logo icon hands control back to the hosting base activity
                    // through onUiReady.
                    getBaseActivity().onUiReady();
                }
            });

            actionBar.setIcon(R.drawable.ic_ab_logo);
            actionBar.setIconClickable(true);
            actionBar.setIconVisible(true);
            actionBar.setTitleVisible(false);
            // This fragment is the action click listener, but its onClick(MenuItem) and onAction
            // bodies do nothing.
            actionBar.setOnActionClickListener(this);
        }
        // Both lists hide their description and widget and act only as pickers; the chosen index
        // comes back through onListItemClick.
        backupList.showDescription = false;
        backupList.setWidgetVisible(false);

        restoreList.showDescription = false;
        restoreList.setWidgetVisible(false);

        backupList.setOnListItemClickListener(this);
        restoreList.setOnListItemClickListener(this);

        backupList.setDialogTitle(AppResources.context.getString(R.string.titleSelectStorage));
        restoreList.setDialogTitle(AppResources.context.getString(R.string.titleSelectStorage));

        // Listeners are attached after this initial setChecked, so loading the saved state does
        // not go through this fragment's onChanged.
        prefDefPassword.setChecked(Config.isDefBackupPasswordEnabled());
        prefDefPassword.setOnPreferenceClickListener(this);
        prefDefPassword.setOnPreferenceChangedListener(this);
    }

    /**
     * Reacts only to the default-password switch. Turning it on with an empty stored hash opens
     * setupPassword and leaves Config unchanged until both dialogs are confirmed. Turning it on
     * with a hash present, or turning it off, writes the switch state straight to Config.
     */
    @Override
    public void onChanged(MetaPreference preference) {
        if (prefDefPassword == preference) {
            if (prefDefPassword.isChecked()) {
                if (StringUtils.isEmpty((CharSequence) Config.getDefBackupPasswordHash())) {
                    setupPassword();
                } else {
                    Config.setDefBackupPasswordEnabled(prefDefPassword.isChecked());
                }
            } else {
                Config.setDefBackupPasswordEnabled(prefDefPassword.isChecked());
            }
        }
    }

    /**
     * First of two dialogs. The entry must pass passwordValidator (non-empty), and only the
     * positive button moves on to confirmPassword with that text; cancel ends the chain.
     */
    private void setupPassword() {
        DialogUtils.createValidatedPasswordDialog(AppResources.context.getString(R.string.titleSetPassword),
                AppResources.context.getString(R.string.msgSetBackupPassword),
                CompositeValidator.of(passwordValidator),
                new InputCallback() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, String text) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            confirmPassword(text);
                        }
                    }
                },
                R.string.ok, R.string.cancel
        ).show();
    }


    /**
     * Shared by every password dialog here. It rejects empty input with an error message and
     * returns false, which the validated dialog treats as invalid input.
     */
    Validator passwordValidator = new Validator() {
        @Override
        public boolean validate(DialogInterface dialog, int which, String text) {
            if (StringUtils.isEmpty((CharSequence) text)) {
                showError(AppResources.context.getString(R.string.validateEmptyPassword));
                return false;
            }
            return true;
        }
    };

    /**
     * Second dialog of the default-password setup. The new entry must equal the first one and also
     * be non-empty. On positive, the first password is saved through setDefBackupPasswordHash and
     * enabled, and the switch is re-read from Config so it shows the stored state.
     */
    private void confirmPassword(final String password) {
        Validator matchValidator = new Validator() {

            @Override
            public boolean validate(DialogInterface dialog, int which, String text) {
                // password is the text from the first dialog; it is final so this anonymous
                // validator can capture it.
                if (!password.equals(text)) {
                    showError(AppResources.context.getString(R.string.validatePasswordsNotMatch));
                    return false;
                }
                return true;
            }
        };

        DialogUtils.createValidatedPasswordDialog(AppResources.context.getString(R.string.titleSetPassword),
                AppResources.context.getString(R.string.msg_confirm_password),
                CompositeValidator.of(matchValidator, passwordValidator),
                new InputCallback() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, String text) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Config.setDefBackupPasswordHash(password);
                            Config.setDefBackupPasswordEnabled(true);
                            prefDefPassword.setChecked(Config.isDefBackupPasswordEnabled());
                        }
                    }
                },
                R.string.ok, R.string.cancel
        ).show();
    }

    /**
     * Storage permissions are requested first, and nothing happens if they are refused. With the
     * default password on, its stored value goes straight to backupData through createEntry.
     * Otherwise the user types a one-off password, which is confirmed in confirmPassword(agent,
     * text).
     */
    private void doBackup(final DeployAgent agent) {
        PermissionUtils.requestPermissions(this, new PermissionUtils.ResultCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    if (Config.isDefBackupPasswordEnabled()) {
                        backupData(agent, Config.createEntry(Config.getDefBackupPasswordHash()));
                    } else {
                        DialogUtils.createValidatedPasswordDialog(AppResources.context.getString(R.string.titleSetPassword),
                                AppResources.context.getString(R.string.msgSetBackupPassword),
                                CompositeValidator.of(passwordValidator),
                                new InputCallback() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which, String text) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            confirmPassword(agent, text);
                                        }
                                    }
                                },
                                R.string.ok, R.string.cancel
                        ).show();
                    }
                }
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Backup version of the confirmation step, with the same match and non-empty checks. The
     * confirmed text becomes an Encrypter through createHashedEntry and is used only for this
     * backup; it is never saved to Config.
     */
    private void confirmPassword(final DeployAgent agent, final String password) {
        Validator matchValidator = new Validator() {

            @Override
            public boolean validate(DialogInterface dialog, int which, String text) {
                if (!password.equals(text)) {
                    showError(AppResources.context.getString(R.string.validatePasswordsNotMatch));
                    return false;
                }
                return true;
            }
        };

        DialogUtils.createValidatedPasswordDialog(AppResources.context.getString(R.string.titleSetPassword),
                AppResources.context.getString(R.string.msg_confirm_password),
                CompositeValidator.of(matchValidator, passwordValidator),
                new InputCallback() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, String text) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            backupData(agent, Config.createHashedEntry(password));
                        }
                    }
                },
                R.string.ok, R.string.cancel
        ).show();
    }


    /**
     * Entry point for a fresh attempt: retry count 0 and no progress dialog, so a new dialog is
     * created. The manual Retry buttons below also call this, which resets the counter.
     */
    private void backupData(DeployAgent agent, Encrypter encrypter) {
        backupData(agent, encrypter, 0, null);
    }

    /**
     * The agent's storage gets the encrypter before backup starts, so every attempt on the same
     * agent uses the same password. progress is non-null only for automatic retries from
     * onFailure, which keeps one dialog on screen across attempts.
     */
    private void backupData(DeployAgent agent, final Encrypter encrypter, final int retries, ProgressDialog progress) {
        agent.storage.encrypter = encrypter;

        final ProgressDialog progressDialog = progress == null ? DialogUtils.createIndeterminateProgressDialog(R.string.titleProgressWorking, R.string.msgInitializing) : progress;

        agent.backup(Config.getFilterRules(), new DeployAgent.DeployListener() {
            @Override
            public void onStep(DeployAgent.DeployStep deployStep) {
                switch (deployStep) {
                    case Start: {
                        // On an automatic retry the reused dialog is already showing, so it is
                        // shown only when it isn't.
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    }
                    case StartBackup: {
                        progressDialog.setMessage(AppResources.context.getString(R.string.msgBackupProgress));
                        break;
                    }
                    case StartDeploy: {
                        progressDialog.setMessage(AppResources.context.getString(R.string.msgBackupUploading));
                        break;
                    }
                    case Done: {
                        // Errors from dismiss are swallowed so the completion toast still appears.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ignored) {
                        }
                        Toast.makeText(AppResources.context, R.string.msgBackupCompleted, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(final DeployAgent current, final int code) {
                // Errors are never retried automatically. The code is mapped to a message by
                // getErrorText (for example, -2 gives the hash mismatch text). Retry posts a fresh
                // backupData with counter 0 for the agent passed back.
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                }
                DialogUtils.createDialogWithTitleAndMessage(R.string.error, getErrorText(code),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            backupData(current, encrypter);
                                        }
                                    });
                                }
                            }
                        }, R.string.retry, R.string.close).show();
            }

            @Override
            public void onFailure(final DeployAgent current, final int code) {
                // Retries automatically only when the code is not -2, the agent reports it as
                // retryable, and the count is under the limit. For example, a retryable failure at
                // retries 3 runs again with retries 4, and a failure there falls through to the
                // dialog.
                if (-2 != code && retries < MAX_DEPLOY_RETRIES && current.isRetryable(code)) {
                    TinyLog.warnWithArgs("Backup", "failed to deploy backup, retrying... %s, error code: %s", (retries + 1), code);
                    // Passing progressDialog keeps the same dialog, with its last message, visible
                    // during the retry.
                    backupData(current, encrypter, retries + 1, progressDialog);
                } else {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                    // The message wraps the agent's describeError text in the upload error format.
                    // Retry starts over with a new counter and a new progress dialog.
                    DialogUtils.createDialog(AppResources.context.getString(R.string.error),
                            getUploadErrorText(current, code),
                            true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (DialogInterface.BUTTON_POSITIVE == which) {
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                backupData(current, encrypter);
                                            }
                                        });
                                    }
                                }
                            },
                            R.string.retry, R.string.close).show();
                }
            }
        });
    }


    /**
     * Formats the agent's own description of code into the upload error string, used when backup
     * failures are shown.
     */
    private String getUploadErrorText(DeployAgent current, int code) {
        return ExFactory.getString(R.string.formatErrorBackupUpload, current.describeError(code));
    }

    /**
     * Same as getUploadErrorText but with the download format, used when restore failures are
     * shown.
     */
    private String getDownloadErrorText(DeployAgent current, int code) {
        return ExFactory.getString(R.string.formatErrorBackupDownload, current.describeError(code));
    }

    /**
     * Indices 0, 1 and 2 map to the calculator, remotes and remotes-plain agents from Config, the
     * same mapping for both lists, and a new agent is created on each click. Other indices do
     * nothing, and the click is always reported as handled.
     */
    @Override
    public boolean onListItemClick(MetaPreference preference, int which) {
        if (backupList == preference) {
            switch (which) {
                case 0: {
                    doBackup(Config.createCalculatorBackup());
                    break;
                }
                case 1: {
                    doBackup(Config.createRemotesBackup());
                    break;
                }
                case 2: {
                    doBackup(Config.createRemotesPlainBackup());
                    break;
                }
            }
        } else if (restoreList == preference) {
            switch (which) {
                case 0: {
                    doRestore(Config.createCalculatorBackup());
                    break;
                }
                case 1: {
                    doRestore(Config.createRemotesBackup());
                    break;
                }
                case 2: {
                    doRestore(Config.createRemotesPlainBackup());
                    break;
                }
            }
        }
        return true;
    }


    /**
     * Requests the same storage permissions as backup, then starts the restore without forcing a
     * prompt, so the default password is tried first when it is enabled.
     */
    private void doRestore(final DeployAgent agent) {
        PermissionUtils.requestPermissions(this, new PermissionUtils.ResultCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    doRestore(agent, false);
                }
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * With prompt false and the default password enabled, the restore uses the stored value
     * through createEntry. Otherwise the user enters a password once, without confirmation, and it
     * becomes a createHashedEntry Encrypter. The prompt flag is carried into restoreData so that a
     * hash mismatch on a typed password does not loop back here automatically.
     */
    private void doRestore(final DeployAgent agent, final boolean prompt) {
        if (Config.isDefBackupPasswordEnabled() && !prompt) {
            restoreData(agent, Config.createEntry(Config.getDefBackupPasswordHash()));
        } else {
            // Sets the activity that DialogUtils builds on before showing the prompt, because this
            // branch is also reached again from restore error callbacks.
            DialogUtils.setActivity(getActivity());
            DialogUtils.createValidatedPasswordDialog(AppResources.context.getString(R.string.titleEnterPassword),
                    AppResources.context.getString(R.string.msgEnterBackupPassword),
                    CompositeValidator.of(passwordValidator),
                    new InputCallback() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, String text) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Encrypter encrypter = Config.createHashedEntry(text);
                                restoreData(agent, encrypter, prompt);
                            }
                        }
                    },
                    R.string.ok, R.string.cancel
            ).show();
        }
    }

    /**
     * Restore with counter 0, a new progress dialog and prompt false; used for the default
     * password and for manual Retry.
     */
    private void restoreData(final DeployAgent agent, final Encrypter encrypter) {
        restoreData(agent, encrypter, 0, null, false);
    }

    /**
     * Same fresh start, but it keeps prompt so a password typed by the user stays marked as such.
     */
    private void restoreData(final DeployAgent agent, final Encrypter encrypter, final boolean prompt) {
        restoreData(agent, encrypter, 0, null, prompt);
    }

    /**
     * Like backupData, this sets the encrypter on the agent's storage and reuses pr on automatic
     * retries. Unlike backupData, the agent.restore call is submitted to ExExecutor instead of
     * being called directly.
     */
    private void restoreData(final DeployAgent agent, final Encrypter encrypter, final int retries, ProgressDialog pr, boolean prompt) {
        agent.storage.encrypter = encrypter;

        final ProgressDialog progressDialog = pr == null ? DialogUtils.createIndeterminateProgressDialog(R.string.titleProgressWorking, R.string.msgInitializing) : pr;

        ExExecutor.submitFixed(new Runnable() {
            @Override
            public void run() {

                agent.restore(Config.getFilterRules(), new DeployAgent.DeployListener() {
                    @Override
                    public void onStep(DeployAgent.DeployStep deployStep) {
                        switch (deployStep) {
                            case Start: {
                                if (!progressDialog.isShowing()) {
                                    progressDialog.show();
                                }
                                break;
                            }
                            // StartBackup and StartDeploy come from the same DeployStep set used
                            // for backup; here they show the restore and download messages.
                            case StartBackup: {
                                progressDialog.setMessage(AppResources.context.getString(R.string.msgRestoreProgress));
                                break;
                            }
                            case StartDeploy: {
                                progressDialog.setMessage(AppResources.context.getString(R.string.msgBackupDownloading));
                                break;
                            }
                            case Done: {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception ignored) {
                                }
                                Toast.makeText(AppResources.context, R.string.msgRestoreCompleted, Toast.LENGTH_SHORT).show();
                                // Only a completed restore asks for a restart; a backup just shows
                                // its toast.
                                showRestartDialog();
                            }
                        }
                    }

                    @Override
                    public void onError(final DeployAgent current, final int code) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ignored) {
                        }
                        // Hash mismatch with the default password: ask the user for the password instead
                        if (-2 == code && encrypter.password.equals(Config.getDefBackupPasswordHash()) && !prompt) {
                            // Only a mismatch with the stored default value and prompt still false
                            // skips the error dialog. A typed password that mismatches (prompt
                            // true) gets the dialog below instead.
                            doRestore(agent, true);
                        } else {
                            DialogUtils.createDialogWithTitleAndMessage(R.string.error, getErrorText(code),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                                post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // After a -2 mismatch, Retry asks for a password
                                                        // again instead of re-running with the same
                                                        // encrypter. Other codes re-run restoreData with the
                                                        // same encrypter and prompt false.
                                                        if (-2 == code) {
                                                            doRestore(agent, true);
                                                        } else {
                                                            restoreData(current, encrypter);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }, R.string.retry, R.string.close).show();
                        }
                    }

                    @Override
                    public void onFailure(final DeployAgent current, final int code) {
                        // Same automatic retry rule as backup; the retry passes prompt false.
                        if (-2 != code && retries < MAX_DEPLOY_RETRIES && current.isRetryable(code)) {
                            TinyLog.warnWithArgs("Backup", "failed to deploy restore, retrying... %s, error code: %s", (retries + 1), code);
                            restoreData(current, encrypter, retries + 1, progressDialog, false);
                        } else {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception ignored) {
                            }

                            // Uses the download error format. Retry re-runs with the same
                            // encrypter and a fresh counter.
                            DialogUtils.createDialog(AppResources.context.getString(R.string.error),
                                    getDownloadErrorText(current, code),
                                    true, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                                post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        restoreData(current, encrypter);
                                                    }
                                                });
                                            }
                                        }
                                    },
                                    R.string.retry, R.string.close).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * The Restart button finishes all tracked activities, schedules MainActivity about 1000 ms
     * later on the elapsed-realtime clock, then kills the current process. The alarm is set before
     * killProcess so the relaunch is already registered when the process ends. Any other button
     * does nothing.
     */
    private void showRestartDialog() {
        try {
            DialogUtils.createDialogWithTitleRes(R.string.msgAppRestartRequired, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        try {
                            ActivityStack.finishAll(ActivityStack.snapshot());
                        } catch (Exception ignored1) {
                        }
                        Intent intent = MainActivity.createIntent();
                        // NEW_TASK is added because the intent is launched through a PendingIntent
                        // built on the application context, not from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pendingIntent = PendingIntent.getActivity(AppResources.context, 0, intent, 0);
                        AlarmManager alarmManager = (AlarmManager) AppResources.context.getSystemService(Context.ALARM_SERVICE);
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pendingIntent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            }, R.string.restart, R.string.postpone).show();
        } catch (Exception e) {
            // If the dialog cannot be built or shown, the error is logged and all activities are
            // finished, with no relaunch scheduled.
            TinyLog.errorWithMessageAndThrowable(TAG, "showRestartDialog()", e);
            try {
                ActivityStack.finishAll(ActivityStack.snapshot());
            } catch (Exception ignored1) {
            }
        }

    }

    /**
     * Maps DeployAgent error codes to string resources: -3 is a read error, -4 means the source
     * was not found, -2 is a hash mismatch, and anything else is unknown. The resources are named
     * for restore, but backup's onError uses them too.
     */
    private int getErrorText(int code) {
        switch (code) {
            case -3: {
                return R.string.errorRestoreSourceReadError;
            }
            case -4: {
                return R.string.errorRestoreSourceNotFound;

            }
            case -2: {
                return R.string.errorRestoreHashMismatch;
            }
            default: {
                return R.string.errorRestoreUnknownError;
            }
        }
    }

    /**
     * Clicking the switch also opens the set-password dialogs, separately from the change handling
     * in onChanged.
     */
    @Override
    public void onClick(MetaPreference preference) {
        if (prefDefPassword == preference) {
            setupPassword();
        }
    }

    @Override
    public void onClick(MenuItem item) {
    }

    /**
     * Actions are not handled here; returning false reports that.
     */
    @Override
    public boolean onAction(ActionListener.Action2 key, Object extra) {
        return false;
    }
}
