/*
 * Holds one row of the SMS store as a phone log entry, built by fromCursor from the cursor's
 * current row or by fromId from the first row of a lookup by id. When a row carries no address,
 * fromCursor resolves the recipients through the row's thread: it reads the thread's
 * space-separated recipient ids and fetches one address per id. A single resolved address replaces
 * the empty one, while several are kept in the recipients list, which then drives getNumber and
 * number matching. Normalized and formatted numbers are cached after first use.
 */
package tiny.lib.phone.entries;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;

import java.util.ArrayList;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.phone.utils.PhoneBookUtils;

public final class SmsLogEntry implements LogEntry2, PhoneNumberEntry {

    private static final String TAG = "SmsLogEntry";

    /**
     * Set only when two or more recipients were resolved; otherwise null, and address holds the
     * number.
     */
    private ArrayList<String> recipients = null;

    private int id;
    private int status;
    /**
     * Falls back to date when the cursor lacks the sent-date column.
     */
    private long dateSent;
    private int threadId;
    private String address;
    private long date;
    private String body;
    private String subject;

    /**
     * Lazily filled caches for the normalized and formatted number.
     */
    private String numberRawFormatted;
    private String numberFormatted;
    private boolean read;

    private EventSide side;

    SmsLogEntry() {
    }

    public static SmsLogEntry fromId(int id) {
        SmsLogEntry item = null;

        Cursor cursor = PhoneBookUtils.getSmsLogById(id);
        // A null cursor or no row gives null; the cursor is closed after reading.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = fromCursor(cursor);
            }

            cursor.close();
        }

        return item;
    }

    /**
     * Expects the cursor to be positioned on a row; null or closed cursors give null, and a
     * missing required column throws from getColumnIndexOrThrow.
     */
    public static SmsLogEntry fromCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        SmsLogEntry entry = new SmsLogEntry();

        entry.address = cursor.getString(cursor.getColumnIndexOrThrow(Sms.ADDRESS));
        entry.date = cursor.getLong(cursor.getColumnIndexOrThrow(Sms.DATE));
        entry.read = cursor.getInt(cursor.getColumnIndexOrThrow(Sms.READ)) != 0;

        // getColumnIndex returns -1 for an absent column, so this optional column never throws.
        int dateSentIdx = cursor.getColumnIndex(Sms.DATE_SENT);
        if (dateSentIdx >= 0) {
            entry.dateSent = cursor.getLong(dateSentIdx);
        } else {
            entry.dateSent = entry.date;
        }

        int type = cursor.getInt(cursor.getColumnIndexOrThrow(Sms.TYPE));
        entry.threadId = cursor.getInt(cursor.getColumnIndexOrThrow(Sms.THREAD_ID));

        switch (type) {
            case Sms.MESSAGE_TYPE_INBOX:
                entry.side = EventSide.Incoming;
                break;
            case Sms.MESSAGE_TYPE_SENT:
            // Sent and outbox messages both count as outgoing.
            case Sms.MESSAGE_TYPE_OUTBOX:
                entry.side = EventSide.Outgoing;
                break;
            case Sms.MESSAGE_TYPE_DRAFT:
                entry.side = EventSide.Draft;
                break;
            case Sms.MESSAGE_TYPE_FAILED:
                entry.side = EventSide.Failed;
                break;
            case Sms.MESSAGE_TYPE_QUEUED:
                entry.side = EventSide.Queued;
                break;
            // Unknown types default to incoming, so side is never null.
            default:
                entry.side = EventSide.Incoming;
                break;
        }

        // Recipient resolution runs only when the address is null or empty, and it uses separate
        // cursors, so the row position of cursor does not move.
        if (StringUtils.isEmpty(entry.address)) {
            try {
                ArrayList<String> recipients = new ArrayList<>();
                Cursor threadCursor = PhoneBookUtils.getThreadsCursor(entry.threadId);
                if (threadCursor != null) {
                    try {
                    if (threadCursor.moveToFirst()) {
                        String recipientIds =
                                threadCursor.getString(threadCursor.getColumnIndexOrThrow(Threads.RECIPIENT_IDS));
                        // Recipient ids are space-separated, e.g. "12 15" gives two ids and two
                        // lookups.
                        String[] recipientIdsSplit = StringUtils.splitEscaped(" ", recipientIds);

                        for (String id : recipientIdsSplit) {
                            Cursor canonicalCursor = null;

                            try {
                                // A non-numeric id throws NumberFormatException, which is logged
                                // here and skips only that id.
                                canonicalCursor = PhoneBookUtils.getSmsDraftsCursor(Integer.parseInt(id));
                                if (canonicalCursor != null) {
                                    if (canonicalCursor.moveToFirst()) {
                                        // Addresses are stored normalized, so later comparisons
                                        // see the stripped forms.
                                        recipients.add(NumberUtils.normalize(canonicalCursor.getString(canonicalCursor
                                                .getColumnIndexOrThrow(Sms.ADDRESS))));
                                    }
                                }
                            } catch (Exception ex) {
                                TinyLog.warnWithArgsAndThrowable(TAG, "getCanonicalAddress()", ex);
                            } finally {
                                // Each per-id cursor is closed even when reading it fails.
                                if (canonicalCursor != null) {
                                    canonicalCursor.close();
                                }
                            }
                        }
                    }

                    } finally {
                        // The thread cursor is closed even if reading the recipient ids fails.
                        threadCursor.close();
                    }
                }

                // Two or more addresses are kept as a list and address stays empty; exactly one
                // replaces address; none sets address to null.
                if (recipients.size() > 1) {
                    entry.recipients = recipients;
                } else {
                    entry.address = recipients.isEmpty() ? null : recipients.get(0);
                }
            } catch (Exception ex) {
                // Any failure in resolution is logged and the entry keeps the address read from
                // the row.
                TinyLog.errorWithThrowable(TAG + "fromCursor", ex);
            }
        }

        // These columns are read after resolution; a missing one still throws and aborts the whole
        // entry.
        entry.id = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        entry.body = cursor.getString(cursor.getColumnIndexOrThrow(Sms.BODY));
        entry.status = cursor.getInt(cursor.getColumnIndexOrThrow(Sms.STATUS));
        entry.subject = cursor.getString(cursor.getColumnIndexOrThrow(Sms.SUBJECT));
        return entry;
    }

    @Override
    public final String toString() {
        // Only the first 10 characters of the body are shown, so a 25-character body shows its
        // first 10.
        return String
                .format("{%s:%s {id: %s, number: %s, side: %s, status: %s, body: %s}}", TAG, hashCode(), id,
                        address, side, status, (body != null) ? body.substring(0, (body.length() <= 10) ? body.length() : 10) : "null");
    }

    @Override
    public final EventSide getSide() {
        return side;
    }

    @Override
    public final EventType getType() {
        return EventType.Sms;
    }

    @Override
    public final long getDateTime() {
        // Returns the stored date, not dateSent.
        return date;
    }

    @Override
    public final String getBody() {
        return body;
    }

    @Override
    public final long getDuration() {
        return 0;
    }

    @Override
    public final Contact getContact() {
        return null;
    }

    @Override
    public final boolean isEqual(PhoneNumberEntry entry) {
        // A single-address entry compares normalized forms; a multi-recipient entry matches when
        // any recipient equals the other entry's normalized number.
        if (recipients == null) {
            return entry != null && NumberUtils.compareNumbers(getNumberRawFormatted(), entry.getNumberRawFormatted());
        } else {
            for (String number : recipients) {
                if (NumberUtils.compareNumbers(number, entry.getNumberRawFormatted())) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public final boolean isEqual(String number) {
        // Same rule for plain strings: the normalized address, or any of the recipients.
        if (recipients == null) {
            return number != null && NumberUtils.compareNumbers(getNumberRawFormatted(), number);
        } else {
            for (String n : recipients) {
                if (NumberUtils.compareNumbers(n, number)) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public final int getId() {
        return id;
    }

    @Override
    public final String getNumber() {
        // With several recipients the first one stands for the entry; otherwise the address, which
        // may be null, is returned.
        return (recipients != null) ? recipients.get(0) : address;
    }

    @Override
    public final String getNumberFormatted() {
        return numberFormatted == null ? (numberFormatted = NumberUtils.format(getNumber())) : numberFormatted;
    }

    @Override
    public final String getNumberRawFormatted() {
        // Cached after the first non-null result; for multi-recipient entries this is the first
        // recipient's normalized form.
        return numberRawFormatted == null ? (numberRawFormatted = NumberUtils.normalize(getNumber())) : numberRawFormatted;
    }

    @Override
    public final String getLabel() {
        return null;
    }

    @Override
    public final boolean isPrimary() {
        return true;
    }

    @Override
    public final int getSlotNumber() {
        return 0;
    }
}
