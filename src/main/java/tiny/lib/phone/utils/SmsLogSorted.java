/*
 * Maps SMS rows to SmsLogEntry objects like the unsorted mapper, but its cursor comes from
 * getSortedSmsLogCursor.
 */
package tiny.lib.phone.utils;

import android.database.Cursor;

import tiny.lib.phone.entries.LogEntry2;
import tiny.lib.phone.entries.SmsLogEntry;
import tiny.lib.sorm.cursor.IdMapper;

public final class SmsLogSorted implements IdMapper
{
    /**
     * Only ever set to false in the constructor, so messages always arrive ordered "date desc",
     * newest first.
     */
    final boolean ascending;

    public SmsLogSorted()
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
        return PhoneBookUtils.getSortedSmsLogCursor(ascending);
    }

    @Override
    public SmsLogEntry getById(int id)
    {
        return SmsLogEntry.fromId(id);
    }

    @Override
    public SmsLogEntry newInstance(Cursor cursor)
    {
        return SmsLogEntry.fromCursor(cursor);
    }
}
