/*
 * Imports an MMS through MmsHolder, then logs the event against its contact and tags the log row
 * with the imported message's URI.
 */
package fennevio.apps.security.firewall.contacts.mms;

import android.database.Cursor;
import android.net.Uri;

import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.phone.PhoneLogger;

import tiny.lib.phone.entries.LogEntry2;
import tiny.lib.phone.mms.providers.Telephony;
import tiny.lib.phone.mms.utils.MmsHolder;

public final class MmsLogImporter extends MmsHolder {

    public MmsLogImporter(Cursor mmsCursor) {
        super(mmsCursor);
    }

    @Override
    public final long importData() {
        long id;

        // The id from the base import is both the return value and the row id appended to the MMS
        // content URI; for example, id 42 gives CONTENT_URI followed by /42.
        id = super.importData();

        PhoneLogger.LoggerHolder.getInstance();
        LogEntry logEntry;
        final LogEntry2 logged = PhoneLogger.logEvent((Entry) getContact(), this, false);
        // A rejected log gives null and a draft is no LogEntry: neither gets the MMS URIs.
        if (!(logged instanceof LogEntry)) return id;
        logEntry = (LogEntry) logged;
        logEntry.mmsUri = Uri.withAppendedPath(Telephony.Mms.CONTENT_URI, Long.toString(id)).toString();
        logEntry.mmsNotifyUri = Uri.withAppendedPath(Telephony.Mms.CONTENT_URI, Long.toString(id)).toString();
        logEntry.mmsState = 2;
        logEntry.save();

        return id;
    }

}
