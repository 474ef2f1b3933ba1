/*
 * Holds one row of the device call log as a phone log entry. Instances come from fromCursor, which
 * copies the columns of the cursor's current row and maps the call type to an EventSide, or from
 * fromId, which queries the call log by id and reads the first row. The normalized and formatted
 * numbers are computed on first request and then cached. Matching against other entries or strings
 * goes through NumberUtils.compareNumbers on the normalized number.
 */
package tiny.lib.phone.entries;

import android.database.Cursor;
import android.provider.CallLog.Calls;

import tiny.lib.log.TinyLog;
import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.phone.utils.PhoneBookUtils;

public final class CallLogEntry implements LogEntry2 {

    private static final String TAG = "CallLogEntry";

    private int id;
    private String number;
    private long duration;
    private long dateTime;
    private String body;

    /**
     * Read from the cached name column when it can be; stays null otherwise.
     */
    private String contactName;

    private EventSide side;

    /**
     * Lazily filled caches for the normalized and formatted number.
     */
    private String numberRawFormatted;
    private String numberFormatted;
    private boolean read;

    /**
     * Package-private; instances are created through the static factory methods.
     */
    CallLogEntry() {
    }

    /**
     * Expects the cursor to be positioned on a row; a null or closed cursor gives null. A missing
     * required column makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public static CallLogEntry fromCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        CallLogEntry entry = new CallLogEntry();
        entry.id = cursor.getInt(cursor.getColumnIndexOrThrow(Calls._ID));
        entry.number = cursor.getString(cursor.getColumnIndexOrThrow(Calls.NUMBER));
        entry.duration = cursor.getLong(cursor.getColumnIndexOrThrow(Calls.DURATION));
        entry.dateTime = cursor.getLong(cursor.getColumnIndexOrThrow(Calls.DATE));
        entry.read = cursor.getInt(cursor.getColumnIndexOrThrow(Calls.IS_READ)) != 0;

        // The cached name column is optional: a failure here only logs a warning and leaves
        // contactName null.
        try {
            entry.contactName = cursor.getString(cursor.getColumnIndexOrThrow(Calls.CACHED_NAME));
        } catch (Exception ex) {
            TinyLog.warnWithArg(TAG, "fromCallLogCursor(): failed to get cached name");
        }

        int type = cursor.getInt(cursor.getColumnIndexOrThrow(Calls.TYPE));
        switch (type) {
            case Calls.INCOMING_TYPE:
            // Types 4 and 5 are also treated as incoming.
            case 4:
            case 5:
                entry.side = EventSide.Incoming;
                break;
            case Calls.OUTGOING_TYPE:
                entry.side = EventSide.Outgoing;
                break;
            case Calls.MISSED_TYPE:
                entry.side = EventSide.Missed;
                break;
            // Unrecognized types are logged and still counted as incoming, so side is never null
            // after this switch.
            default:
                TinyLog.debug("Unknown call event side '%s'!", type);
                entry.side = EventSide.Incoming;
                break;
        }

        return entry;
    }

    public static CallLogEntry fromId(int id) {
        CallLogEntry item = null;

        // The id is bound as a selection argument rather than concatenated into the selection
        // string.
        String[] whereParams = {Integer.toString(id)};
        Cursor cursor = PhoneBookUtils.getCallLogCursor(null, Calls._ID + " = ?", whereParams);
        if (cursor != null) {
            // No matching row leaves the result null; the cursor is closed either way.
            if (cursor.moveToFirst()) {
                item = CallLogEntry.fromCursor(cursor);
            }

            cursor.close();
        }

        return item;
    }

    @Override
    public final String toString() {
        return String.format("{%s:%s {id: %s, number: %s, side: %s, duration: %s}}", TAG, hashCode(), id, number, side, duration);
    }

    @Override
    public final long getDateTime() {
        return dateTime;
    }

    @Override
    public final String getBody() {
        return body;
    }

    @Override
    public final long getDuration() {
        return duration;
    }

    @Override
    public final EventSide getSide() {
        return side;
    }

    @Override
    public final EventType getType() {
        return EventType.Call;
    }

    @Override
    public final Contact getContact() {
        // No contact is resolved for call log entries.
        return null;
    }

    @Override
    public final boolean isEqual(PhoneNumberEntry entry) {
        // Both sides are compared in normalized form; a null entry never matches.
        return entry != null && NumberUtils.compareNumbers(getNumberRawFormatted(), entry.getNumberRawFormatted());
    }

    @Override
    public final boolean isEqual(String number) {
        return number != null && NumberUtils.compareNumbers(getNumberRawFormatted(), number);
    }

    @Override
    public final int getId() {
        return id;
    }

    @Override
    public final String getNumber() {
        return number;
    }

    @Override
    public final String getNumberFormatted() {
        // A null result from the formatter is not cached and is recomputed on the next call.
        return numberFormatted == null ? (numberFormatted = NumberUtils.format(number)) : numberFormatted;
    }

    @Override
    public final String getNumberRawFormatted() {
        // Normalized once and cached; a null number stays uncached and normalizes to null on each
        // call.
        return numberRawFormatted == null ? (numberRawFormatted = NumberUtils.normalize(number)) : numberRawFormatted;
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
