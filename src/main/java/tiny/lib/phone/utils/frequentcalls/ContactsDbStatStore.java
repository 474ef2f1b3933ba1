/*
 * Reads frequent-contact usage rows straight from the contacts provider's database file and
 * deletes them by stat id. load walks data_usage_stat, resolves each row's data_id to a raw
 * contact through the data table, then to a contact through raw_contacts, and keeps only rows that
 * reach a nonzero contact id. The opened database is stored on the returned list so delete can
 * reuse it while it is open; otherwise delete opens the file itself and closes it afterwards.
 * Errors are logged, not thrown, in both methods.
 */
package tiny.lib.phone.utils.frequentcalls;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import tiny.lib.log.TinyLog;

/**
 * Frequent call stat store backed by the android contacts DB
 */
public final class ContactsDbStatStore implements StatStore {
    /**
     * Opened as a plain file rather than through a content provider, so both load and delete
     * depend on file access to this path.
     */
    private static final String contactsDatabase = "/data/data/com.android.providers.contacts/databases/contacts2.db";

    @Override
    public final CallStatFactory.StatList load() {
        CallStatFactory.StatList result = new CallStatFactory.StatList();

        try {
            SQLiteDatabase db = null;

            File dbfile = new File(contactsDatabase);
            // A missing file leaves db null, so the result comes back empty with no database
            // attached.
            if (dbfile.exists()) {
                db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
                // Left open on the list for delete to reuse; load itself does not close it.
                result.database = db;
            }
            if (db != null) {
                // Fetches every column of every usage row, though only stat_id and data_id are
                // read.
                Cursor cr = db.query("data_usage_stat", null, null, null, null, null, null);
                if (cr != null) {
                    try {
                    while (cr.moveToNext()) {
                        CallStatFactory.StatEntry s = new CallStatFactory.StatEntry();
                        s.statId = cr.getInt(cr.getColumnIndexOrThrow("stat_id"));
                        s.dataId = cr.getInt(cr.getColumnIndexOrThrow("data_id"));
                        // A zero data_id skips both lookups, leaving contactId 0 so the row is
                        // dropped below.
                        if (s.dataId != 0) {

                            Cursor mime = null;

                            try {
                                mime = db.query("data", null, "_id = ?", new String[]{Integer.toString(s.dataId)}, null,
                                        null, null);
                                if (mime != null) {
                                    // Only the first matching data row is used; with no match
                                    // rawContactId stays 0 and the contact lookup is skipped.
                                    if (mime.moveToFirst()) {
                                        s.rawContactId = mime.getInt(mime.getColumnIndexOrThrow("raw_contact_id"));
                                    }
                                }
                            } catch (Exception e) {
                                // A failed lookup is logged and the scan goes on with the next
                                // usage row instead of ending.
                                TinyLog.errorWithMessageAndThrowable("FrequentCallsJB",
                                        "getFrequentCalls()", e);
                            } finally {
                                if (mime != null && !mime.isClosed()) {
                                    mime.close();
                                }
                            }
                            if (s.rawContactId != 0) {
                                Cursor rawcontacts = null;

                                try {
                                    rawcontacts = db.query("raw_contacts", null, "_id = ?",
                                            new String[]{Integer.toString(s.rawContactId)}, null, null, null);
                                    if (rawcontacts != null) {
                                        if (rawcontacts.moveToFirst()) {
                                            s.contactId = rawcontacts.getInt(rawcontacts
                                                    .getColumnIndexOrThrow("contact_id"));
                                        }
                                    }
                                } catch (Exception e) {
                                    TinyLog.errorWithMessageAndThrowable("FrequentCallsJB",
                                            "getFrequentCalls()", e);
                                } finally {
                                    if (rawcontacts != null && !rawcontacts.isClosed()) {
                                        rawcontacts.close();
                                    }
                                }
                            }
                        }
                        // Zero marks an unresolved contact: a row with data_id 42 whose data row
                        // is gone gets rawContactId 0, then contactId 0, and is not added.
                        if (s.contactId != 0) {
                            result.addStat(s);
                        }
                    }
                    } finally {
                        // Closed even when a column lookup throws; the outer catch then logs and
                        // load returns whatever entries were collected so far.
                        cr.close();
                    }
                }
            }

        } catch (Exception e) {
            TinyLog.errorWithMessageAndThrowable("FrequentCallsJB", "getFrequentCalls()", e);
        }

        return result;
    }

    @Override
    public final void delete(final CallStatFactory.StatEntry e) {
        try {
            SQLiteDatabase db;
            // An entry not added through a StatList has no owner, which forces the open-and-close
            // path below.
            if (e.owner != null) {
                db = e.owner.database;
            } else {
                db = null;
            }
            // Reuses the connection load left open; statId alone picks the usage row.
            if (db != null && db.isOpen()) {
                db.delete("data_usage_stat", "stat_id = ?", new String[]{Integer.toString(e.statId)});
            } else {
                // The owner's database is missing or already closed, so a fresh connection serves
                // this one delete and is closed in the finally.
                db = SQLiteDatabase.openOrCreateDatabase(new File(contactsDatabase), null);
                try {
                    if (db != null && db.isOpen()) {
                        db.delete("data_usage_stat", "stat_id = ?", new String[]{Integer.toString(e.statId)});
                    }
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            }
        } catch (Exception ex) {
            // Any error is logged and swallowed, so the caller gets no sign whether the row was
            // removed.
            TinyLog.errorWithMessageAndThrowable("FrequentCallsJB", "getFrequentCalls()", ex);
        }
    }
}
