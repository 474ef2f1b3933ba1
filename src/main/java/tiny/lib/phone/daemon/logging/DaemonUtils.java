package tiny.lib.phone.daemon.logging;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.natives.NativeUtils;
import tiny.lib.rootutil.RootUtils;

/**
 * Process and device helpers of the daemon process.
 */
public final class DaemonUtils {

    private DaemonUtils() {
    }

    public static boolean adjustOom() {
        return RootUtils.adjustOomScore();
    }

    public static boolean chmodFile(String path, int mode) {
        Logger.debug("Utils", "chmodFile(%s,%s)", path, Integer.toOctalString(mode));
        return NativeUtils.chmodFile(path, mode);
    }

    /**
     * Starts the app's service named by the intent; false when it can't be started.
     */
    public static boolean startService(Intent intent) {
        try {
            return AppResources.context.startService(intent) != null;
        } catch (Exception e) {
            Logger.warnWithException("Utils", "startService()", e);
            return false;
        }
    }

    public static boolean isDataEnabled() {
        try {
            return telephony().isDataEnabled();
        } catch (Exception e) {
            Logger.warnWithException("Utils", "isDataEnabled()", e);
            return false;
        }
    }

    public static void setDataEnabled_safe(boolean enabled) {
        try {
            telephony().setDataEnabled(enabled);
        } catch (Exception e) {
            TinyLog.warnWithArgsAndThrowable("Utils", "setDataEnabled(%s)", e, enabled);
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) AppResources.context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
