/*
 * Returns an ID for this installation: a random UUID stored in SharedPreferences and cached in a
 * static field for the life of the process.
 */
package tiny.lib.billing.v3;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.UUID;

import tiny.lib.misc.text.StringUtils;

public class Installation {
    private static final String INSTALLATION = ".device.inst_info";

    private static String sID = null;

    public synchronized static String id(SharedPreferences prefs, String buf) {
        // Only the first call reads the preferences; later calls return the cached value whatever
        // prefs is passed, and synchronized keeps concurrent first calls from creating two IDs.
        if (sID == null) {
            String id = readInstallationString(prefs);
            // A missing or empty stored value is treated as no ID, so a new one is created and
            // saved.
            if (StringUtils.isEmpty(id)) {
                sID = writeInstallationString(prefs);
            } else {
                sID = id;
            }
        }
        return sID;
    }

    @Nullable
    private static String readInstallationString(SharedPreferences prefs) {
        return prefs.getString(INSTALLATION, null);
    }

    private static String writeInstallationString(SharedPreferences prefs) {
        String id = UUID.randomUUID().toString();
        prefs.edit()
            .putString(INSTALLATION, id)
            .commit();
        return id;
    }
}
