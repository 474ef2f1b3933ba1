package fennevio.apps.security.firewall.config;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.backup.DeployAgent;
import fennevio.apps.security.firewall.backup.DropboxDeployAgent;
import fennevio.apps.security.firewall.backup.FileBackupAgent;
import fennevio.apps.security.firewall.backup.GoogleDriveDeployAgent;
import fennevio.apps.security.firewall.backup.NoOpDeployAgent;
import fennevio.apps.security.firewall.backup.entity.BackupEntity;
import fennevio.apps.security.firewall.backup.entity.ContactPicsBackupEntity;
import fennevio.apps.security.firewall.backup.entity.DatabaseBackupEntity;
import fennevio.apps.security.firewall.backup.entity.MmsDatabaseBackupEntity;
import fennevio.apps.security.firewall.backup.entity.PartsBackupEntity;
import fennevio.apps.security.firewall.backup.entity.SettingsBackupEntity;
import tiny.lib.billing.v3.BillingProcessor;
import tiny.lib.billing.v3.TransactionDetails;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.shell.RootSession;
import tiny.lib.misc.text.EventBus;
import tiny.lib.misc.text.PreferencesConfig;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.message.EventType;

/**
 * The app's settings: static getters and setters over one SharedPreferences file. Each setting is
 * stored under one key; list settings keep the list index the settings screen shows.
 */
public final class Config {

    public enum ToolbarPosition {Up, Down}

    public enum LogsTimeFormat {Relative, Full}

    /** Product id of the full version, as BillingV3PurchaseActivity's "sku" extra. */
    public static final String SKU_FULL = "full_version";

    private static final String ROOT_REQUESTED = "rootRequested", SHOW_DAEMON_TOAST = "showDaemonToast",
            SERVICE_ENABLED = "serviceEnabled", SWEEP_MODE = "sweepMode",
            SWEEP_MODE_DIALOG_DISABLED = "sweepModeDialogDisabled", WIZARD_COMPLETE = "wizardComplete",
            WIZARD_ACTIVITY_ENABLED = "wizardActivityEnabled", APP_PASSWORD_HASH = "appPasswordHash",
            MMS_AUTO_DOWNLOAD = "mmsAutoDownload", MMS_AUTO_DOWNLOAD_ROAMING = "mmsAutoDownloadRoaming",
            SMS_DELIVERY_REPORTS = "smsDeliveryReports", AUTO_REPLIES_FREQ = "autoRepliesFreq",
            SMS_APP_WARNING = "smsAppWarningShown_", SEND_BY_ENTER = "sendMessageByEnter",
            LOGS_TTL = "logsTtl", LAST_LOGS_CLEANUP = "lastLogsCleanup", GLOBAL_LOGS_MODE = "globalLogsMode",
            LOGS_TIME_FORMAT = "logsTimeFormat", SHOW_NUMBERS = "showNumbersInLogs", SHOW_PICTURES = "showPicInLogs",
            LOGS_PADDING = "logsPadding", BALLOONS_STYLE = "balloonsStyle", CONTACT_COLORS = "useContactColors",
            SHOW_DIVIDERS = "showDividers", COMPACT_MODE = "compactMode", HIGHLIGHT = "highlight",
            NOTIFY_CLICK_ACTION = "notifyClickAction", TOOLBAR_MODE = "toolbarMode", FULL_SCREEN = "fullScreen",
            CLOSE_ON_SCREEN_OFF = "closeOnScreenOff", NO_LIMIT = "screenOffDelay", SESSION_ENABLED = "sessionEnabled",
            SESSION_LENGTH = "sessionLength", DEF_BACKUP_PASSWORD_ENABLED = "defBackupPasswordEnabled",
            DEF_BACKUP_PASSWORD_HASH = "defBackupPasswordHash";

    /** Logs time to live per list index, in days; index 0 keeps everything. */
    private static final int[] LOGS_TTL_DAYS = {0, 1, 7, 30, 90, 365};
    /** Least time between two auto-replies to one number per list index, in minutes. */
    private static final int[] AUTO_REPLY_MINUTES = {0, 60, 1440};
    /** Space on the far side of a log bubble per list index, in dp. */
    private static final int[] OUT_PADDING_DP = {16, 48, 80};
    private static final int IN_PADDING_DP = 4;
    /** Bubble layouts per balloon style: {start side, end side}. */
    private static final int[][] BUBBLE_LAYOUTS = {
            {R.layout.bubble_start, R.layout.bubble_end},
            {R.layout.bubble_flat_start, R.layout.bubble_flat_end}};
    /** System calculators that setSystemCalculatorsEnabled hides and shows again. */
    private static final String[] CALCULATOR_PACKAGES = {"com.android.calculator2",
            "com.google.android.calculator", "com.sec.android.app.popupcalculator", "com.htc.calculator",
            "com.sonyericsson.calculator", "com.miui.calculator"};

    /** The launcher activity, whose launcher entry the wizard state switches. */
    private static final String WIZARD_ACTIVITY = "fennevio.apps.security.firewall.ui.WizardActivity";

    private static boolean purchasePending;

    private static final class Store extends PreferencesConfig {
        Store(Context context) {
            super(context);
        }

        @Override
        public String getPreferencesName() {
            return "firewall_config";
        }
    }

    private Config() {
    }

    /** The settings file of the application's current context. */
    private static Store store() {
        return new Store(AppResources.context);
    }

    private static SharedPreferences prefs() {
        return store().getPreferences();
    }

    private static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    private static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    private static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    private static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    private static String getString(String key) {
        return prefs().getString(key, "");
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    private static int pick(int[] values, int index) {
        return values[Math.max(0, Math.min(index, values.length - 1))];
    }

    private static int dp(int dp) {
        return Math.round(dp * AppResources.context.getResources().getDisplayMetrics().density);
    }

    // ---------------------------------------------------------------- root and daemon

    /** Whether root was granted when it was last asked for. */
    public static boolean isRootRequested() {
        return getBoolean(ROOT_REQUESTED, false);
    }

    public static void setRootRequested(boolean granted) {
        putBoolean(ROOT_REQUESTED, granted);
    }

    public static boolean isShowDaemonToast() {
        return getBoolean(SHOW_DAEMON_TOAST, true);
    }

    public static void setShowDaemonToast(boolean show) {
        putBoolean(SHOW_DAEMON_TOAST, show);
    }

    // ---------------------------------------------------------------- firewall switch and sweep

    public static boolean isServiceEnabled() {
        return getBoolean(SERVICE_ENABLED, true);
    }

    public static void setServiceEnabled(boolean enabled) {
        putBoolean(SERVICE_ENABLED, enabled);
    }

    /** The firewall switch as the service reads it: the setting of setServiceEnabled. */
    public static boolean isFirewallEnabled() {
        return isServiceEnabled();
    }

    public static boolean isSweepMode() {
        return getBoolean(SWEEP_MODE, false);
    }

    public static void setSweepMode(boolean sweep) {
        putBoolean(SWEEP_MODE, sweep);
    }

    public static boolean isSweepModeDialogDisabled() {
        return getBoolean(SWEEP_MODE_DIALOG_DISABLED, false);
    }

    public static void setSweepModeDialogDisabled(boolean disabled) {
        putBoolean(SWEEP_MODE_DIALOG_DISABLED, disabled);
    }

    // ---------------------------------------------------------------- wizard, app password, calculators

    public static boolean isWizardComplete() {
        return getBoolean(WIZARD_COMPLETE, false);
    }

    public static void setWizardComplete(boolean complete) {
        putBoolean(WIZARD_COMPLETE, complete);
    }

    /** True while the first-run pages are needed, that is while no app password is set. */
    public static boolean initPreferences() {
        return StringUtils.isEmpty(getString(APP_PASSWORD_HASH));
    }

    /** Stores the app password's hash; the front door compares typed passwords with it. */
    public static void setAppPassword(String password) {
        putString(APP_PASSWORD_HASH, StringUtils.sha512Hex(password));
    }

    public static boolean checkAppPassword(String password) {
        return !initPreferences() && !StringUtils.isEmpty(password)
                && getString(APP_PASSWORD_HASH).equals(StringUtils.sha512Hex(password));
    }

    public static void setWizardActivityEnabled(boolean enabled) {
        putBoolean(WIZARD_ACTIVITY_ENABLED, enabled);
        updateWizardActivityState();
    }

    /** Applies the stored launcher state to the WizardActivity component. */
    public static void updateWizardActivityState() {
        final Context context = AppResources.context;
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, WIZARD_ACTIVITY),
                getBoolean(WIZARD_ACTIVITY_ENABLED, true) ? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /** Whether a system calculator is installed and enabled. */
    public static boolean hasSystemCalculator() {
        final PackageManager pm = AppResources.context.getPackageManager();
        for (String pkg : CALCULATOR_PACKAGES) {
            try {
                if (pm.getApplicationInfo(pkg, 0).enabled)
                    return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    /** Disables (true) or enables again (false) the system calculators; needs root. */
    public static void setSystemCalculatorsEnabled(boolean disable) {
        final RootSession session = RootSession.createDefault();
        try {
            for (String pkg : CALCULATOR_PACKAGES) {
                session.exec2((disable ? "pm disable " : "pm enable ") + pkg);
            }
        } finally {
            session.close();
        }
    }

    // ---------------------------------------------------------------- MMS and SMS

    public static boolean isMmsAutoDownload() {
        return getBoolean(MMS_AUTO_DOWNLOAD, true);
    }

    public static void setMmsAutoDownload(boolean enabled) {
        putBoolean(MMS_AUTO_DOWNLOAD, enabled);
    }

    public static boolean isMmsAutoDownloadRoaming() {
        return getBoolean(MMS_AUTO_DOWNLOAD_ROAMING, false);
    }

    public static void setMmsAutoDownloadRoaming(boolean enabled) {
        putBoolean(MMS_AUTO_DOWNLOAD_ROAMING, enabled);
    }

    public static boolean isSmsDeliveryReportsEnabled() {
        return getBoolean(SMS_DELIVERY_REPORTS, false);
    }

    public static void setSmsDeliveryReportsEnabled(boolean enabled) {
        putBoolean(SMS_DELIVERY_REPORTS, enabled);
    }

    public static int getAutoRepliesFreqIndex() {
        return getInt(AUTO_REPLIES_FREQ, 1);
    }

    public static void setAutoRepliesFreqIndex(int index) {
        putInt(AUTO_REPLIES_FREQ, index);
    }

    public static long getAutoRepliesIntervalMs() {
        return pick(AUTO_REPLY_MINUTES, getAutoRepliesFreqIndex()) * 60000L;
    }

    /** Whether the third-party SMS app warning is still to be shown for this package. */
    public static boolean isSmsAppWarningPending(String pkg) {
        return !getBoolean(SMS_APP_WARNING + pkg, false);
    }

    public static void setSmsAppWarningShown(String pkg) {
        putBoolean(SMS_APP_WARNING + pkg, true);
    }

    public static boolean isSendMessageByEnter() {
        return getBoolean(SEND_BY_ENTER, false);
    }

    // ---------------------------------------------------------------- logs

    public static int getLogsTtl() {
        return getInt(LOGS_TTL, 0);
    }

    public static void setLogsTtl(int index) {
        putInt(LOGS_TTL, index);
    }

    /** Asks whether older logs may be deleted; listener gets the button. */
    public static void confirmLogsTtl(DialogInterface.OnClickListener listener, int yesRes, int noRes) {
        DialogUtils.createDialogWithTitleRes(R.string.msgConfirmLogsTtl, listener, yesRes, noRes).show();
    }

    /** Logs dated before this time are deleted; 0 keeps all. */
    public static long getLogsCutoffTime() {
        final int days = pick(LOGS_TTL_DAYS, getLogsTtl());
        return days == 0 ? 0 : System.currentTimeMillis() - days * 24L * 3600L * 1000L;
    }

    public static long getLastLogsCleanupTime() {
        return getLong(LAST_LOGS_CLEANUP, 0);
    }

    public static void setLastLogsCleanupTime(long time) {
        putLong(LAST_LOGS_CLEANUP, time);
    }

    public static int getGlobalLogsMode() {
        return getInt(GLOBAL_LOGS_MODE, 0);
    }

    public static void setGlobalLogsMode(int mode) {
        putInt(GLOBAL_LOGS_MODE, mode);
    }

    public static LogsTimeFormat getLogsTimeFormat() {
        return LogsTimeFormat.values()[getInt(LOGS_TIME_FORMAT, LogsTimeFormat.Relative.ordinal())];
    }

    public static void setLogsTimeFormat(LogsTimeFormat format) {
        putInt(LOGS_TIME_FORMAT, format.ordinal());
    }

    public static boolean isShowNumbersInLogs() {
        return getBoolean(SHOW_NUMBERS, true);
    }

    public static void setShowNumbersInLogs(boolean show) {
        putBoolean(SHOW_NUMBERS, show);
    }

    public static boolean isShowPicInLogs() {
        return getBoolean(SHOW_PICTURES, true);
    }

    public static void setShowPicInLogs(boolean show) {
        putBoolean(SHOW_PICTURES, show);
    }

    public static int getLogsPaddingIndex() {
        return getInt(LOGS_PADDING, 1);
    }

    public static void setLogsPaddingIndex(int index) {
        putInt(LOGS_PADDING, index);
    }

    /** Padding on a bubble's own side, in pixels. */
    public static int getInPaddingPx() {
        return dp(IN_PADDING_DP);
    }

    /** Padding on the side away from a bubble's own, in pixels. */
    public static int getOutPaddingPx() {
        return dp(pick(OUT_PADDING_DP, getLogsPaddingIndex()));
    }

    public static int getBalloonsStyle() {
        return getInt(BALLOONS_STYLE, 0);
    }

    public static void setBalloonsStyle(int style) {
        putInt(BALLOONS_STYLE, style);
    }

    /** The layout of a log bubble in the chosen balloon style; start is the left side. */
    public static int getBubbleLayout(EventType type, boolean start) {
        final int[] layouts = BUBBLE_LAYOUTS[Math.max(0, Math.min(getBalloonsStyle(), BUBBLE_LAYOUTS.length - 1))];
        return start ? layouts[0] : layouts[1];
    }

    public static boolean isUseContactColors() {
        return getBoolean(CONTACT_COLORS, true);
    }

    public static void setUseContactColors(boolean use) {
        putBoolean(CONTACT_COLORS, use);
    }

    public static boolean isShowDividers() {
        return getBoolean(SHOW_DIVIDERS, true);
    }

    public static void setShowDividers(boolean show) {
        putBoolean(SHOW_DIVIDERS, show);
    }

    public static boolean isCompactMode() {
        return getBoolean(COMPACT_MODE, false);
    }

    public static boolean isHighlightEnabled() {
        return getBoolean(HIGHLIGHT, true);
    }

    // ---------------------------------------------------------------- notifications

    /** What a click on an event notification does: 0 dismisses it, 1 opens the entry. */
    public static int getNotifyClickAction() {
        return getInt(NOTIFY_CLICK_ACTION, 1);
    }

    public static void setNotifyClickAction(int action) {
        putInt(NOTIFY_CLICK_ACTION, action);
    }

    // ---------------------------------------------------------------- screens

    public static ToolbarPosition getToolbarMode() {
        return ToolbarPosition.values()[getInt(TOOLBAR_MODE, ToolbarPosition.Up.ordinal())];
    }

    public static void setToolbarModeInt(int mode) {
        putInt(TOOLBAR_MODE, mode);
        EventBus.fire("EVENT_TOOLBAR_MODE_CHANGED");
    }

    public static boolean isFullScreen() {
        return getBoolean(FULL_SCREEN, false);
    }

    public static void setFullScreen(boolean fullScreen) {
        putBoolean(FULL_SCREEN, fullScreen);
    }

    public static boolean isCloseOnScreenOff() {
        return getBoolean(CLOSE_ON_SCREEN_OFF, true);
    }

    public static void setCloseOnScreenOff(boolean close) {
        putBoolean(CLOSE_ON_SCREEN_OFF, close);
    }

    /** Delay in ms before the screens close once the screen is off; 0 closes them at once. */
    public static long getNoLimit() {
        return getLong(NO_LIMIT, 0);
    }

    public static boolean isSessionEnabled() {
        return getBoolean(SESSION_ENABLED, true);
    }

    public static void setSessionEnabled(boolean enabled) {
        putBoolean(SESSION_ENABLED, enabled);
    }

    /** Session length in ms. */
    public static long getSessionLength() {
        return getLong(SESSION_LENGTH, 5 * 60 * 1000L);
    }

    public static void setSessionLength(long ms) {
        putLong(SESSION_LENGTH, ms);
    }

    /** Screen size in pixels. */
    public static Point getResources() {
        final DisplayMetrics metrics = AppResources.context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    // ---------------------------------------------------------------- billing

    /** Follows the billing service: a purchase it reports makes the app full and is announced. */
    private static final class Billing implements BillingProcessor.IBillingHandler {
        static final Billing instance = new Billing();
        volatile boolean purchased;

        Billing() {
            BillingProcessor.get().registerObserver(this);
        }

        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
            if (SKU_FULL.equals(productId)) {
                purchased = true;
                EventBus.fire("purchase_changed");
            }
        }

        @Override
        public void onPurchaseHistoryRestored() {
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
        }

        @Override
        public void onBillingInitialized(boolean init, boolean refresh) {
        }

        @Override
        public Activity getBuyPageBaseActivity() {
            return null;
        }
    }

    public static boolean isBillingPurchased() {
        return Billing.instance.purchased;
    }

    public static boolean isLiteVersion() {
        return !isBillingPurchased();
    }

    /** Starts the purchase of the full version. */
    public static void purchaseFull() {
        if (Billing.instance.purchased)
            return;
        purchasePending = true;
        AppResources.context.startActivity(new Intent().setClassName(AppResources.context,
                "tiny.lib.billing.v3.BillingV3PurchaseActivity").putExtra("sku", SKU_FULL)
                .putExtra("product", AppResources.context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** True from purchaseFull until the session guard has let the purchase screen pass once. */
    public static boolean isPurchasePending() {
        return purchasePending;
    }

    public static void clearPurchasePending() {
        purchasePending = false;
    }

    // ---------------------------------------------------------------- backup

    public static boolean isDefBackupPasswordEnabled() {
        return getBoolean(DEF_BACKUP_PASSWORD_ENABLED, false);
    }

    public static void setDefBackupPasswordEnabled(boolean enabled) {
        putBoolean(DEF_BACKUP_PASSWORD_ENABLED, enabled);
    }

    public static String getDefBackupPasswordHash() {
        return getString(DEF_BACKUP_PASSWORD_HASH);
    }

    /** Stores the hash of the default backup password, the same one createHashedEntry makes. */
    public static void setDefBackupPasswordHash(String password) {
        putString(DEF_BACKUP_PASSWORD_HASH, StringUtils.sha512Hex(password));
    }

    /** An encrypter over a stored password hash. */
    public static Encrypter createEntry(String hash) {
        return new Encrypter(hash);
    }

    /** An encrypter over a typed password. */
    public static Encrypter createHashedEntry(String password) {
        return new Encrypter(StringUtils.sha512Hex(password));
    }

    private static FileBackupAgent createStorage() {
        return new FileBackupAgent(new File(Environment.getExternalStorageDirectory(),
                AppResources.context.getPackageName()).getPath(), "firewall.backup");
    }

    /** Backup kept on this device's storage. */
    public static DeployAgent createCalculatorBackup() {
        return new NoOpDeployAgent(createStorage());
    }

    /** Backup uploaded to Dropbox. */
    public static DeployAgent createRemotesBackup() {
        return new DropboxDeployAgent(createStorage());
    }

    /** Backup uploaded to Google Drive. */
    public static DeployAgent createRemotesPlainBackup() {
        return new GoogleDriveDeployAgent(createStorage());
    }

    /** What a backup holds. */
    public static List<BackupEntity> getFilterRules() {
        return new ArrayList<BackupEntity>(Arrays.asList(new DatabaseBackupEntity(), new SettingsBackupEntity(),
                new MmsDatabaseBackupEntity(), new PartsBackupEntity(), new ContactPicsBackupEntity()));
    }

    public static void exportSettings(OutputStream os) {
        store().writeToStream(os);
    }

    public static void importSettings(InputStream is) {
        store().readFromStream(is);
    }

    // ---------------------------------------------------------------- reset

    /** Puts every setting back to its default. */
    public static String getDefaultString() {
        prefs().edit().clear().commit();
        return "";
    }
}
