/*
 * Maps SMS table rows to SmsLogEntry objects for the cursor layer: newCursor returns every message
 * in the provider's default order, getById and newInstance build entries, and idOf expects a
 * LogEntry2.
 */
package tiny.lib.phone.utils;

import android.database.Cursor;

import tiny.lib.phone.entries.LogEntry2;
import tiny.lib.phone.entries.SmsLogEntry;
import tiny.lib.sorm.cursor.IdMapper;

public final class SmsLog implements IdMapper
{
    @Override
    public int idOf(Object obj)
    {
        return ((LogEntry2) obj).getId();
    }

    @Override
    public Cursor newCursor()
    {
        return PhoneBookUtils.getSmsLogCursor();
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
