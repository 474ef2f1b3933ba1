package tiny.lib.phone.utils.phoneroot;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import tiny.lib.misc.app2.AppResources;

/**
 * Reads of the phone's system settings that an ordinary app can't make (on a device they need the system's or root's
 * rights).
 */
public final class RootCommands {

    /** The carrier's APN settings for MMS. */
    public static final class ApnProvider {

        public static final ApnProvider provider = new ApnProvider();

        private static final Uri PREFERRED_APN = Uri.parse("content://telephony/carriers/preferapn");
        private static final String[] COLUMNS = {"type", "mmsc", "mmsproxy", "mmsport"};

        /** The preferred APN's type, mmsc, mmsproxy and mmsport, or null when the phone gives none. */
        public Bundle currentSettings() {
            final Cursor c = AppResources.context.getContentResolver().query(PREFERRED_APN, COLUMNS, null, null, null);
            if (c == null) return null;
            try {
                if (!c.moveToFirst()) return null;
                final Bundle data = new Bundle();
                for (int i = 0; i < COLUMNS.length; i++) data.putString(COLUMNS[i], c.getString(i));
                return data;
            } finally {
                c.close();
            }
        }
    }
}
