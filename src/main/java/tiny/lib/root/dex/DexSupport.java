package tiny.lib.root.dex;

import android.os.Build;

/**
 * Whether the runtime loads an APK's secondary dex files from the APK itself (ART, API 21 and
 * up), so app_process needs no extracted copies on its class path.
 */
public final class DexSupport {
    private DexSupport() {
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
