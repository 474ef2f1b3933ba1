/*
 * Maps call log rows to CallLogEntry objects like the unsorted mapper, but newCursor orders the
 * rows by call date with no selection, so every call is returned.
 */
package tiny.lib.phone.utils;

import android.database.Cursor;

import tiny.lib.phone.entries.CallLogEntry;
import tiny.lib.phone.entries.LogEntry2;
import tiny.lib.sorm.cursor.IdMapper;

public final class CallLogSorted implements IdMapper
{
    /**
     * Only ever set to false in the constructor, so the order clause is "date desc", newest call
     * first.
     */
    final boolean ascending;

    public CallLogSorted()
    {
        this.ascending = false;
    }

    @Override
    public int idOf(Object obj)
    {
        return ((LogEntry2) obj).getId();
    }

    @Override
    public Cursor newCursor()
    {
        return PhoneBookUtils.getCallLogCursor(// @formatter:off
            android.provider.CallLog.Calls.DATE + (ascending ? " asc" : " desc"),
            null);// @formatter:on
    }

    @Override
    public CallLogEntry getById(int id)
    {
        return CallLogEntry.fromId(id);
    }

    @Override
    public CallLogEntry newInstance(Cursor cursor)
    {
        return CallLogEntry.fromCursor(cursor);
    }
}
